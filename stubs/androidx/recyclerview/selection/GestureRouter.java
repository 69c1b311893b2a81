// Stand-in for recyclerview-selection's GestureRouter: hands each gesture to the
// handler registered in mDelegates for the event's tool type.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureRouter implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Unlike the library's GestureRouter, this stub has no register method; handlers go into
     * mDelegates directly and must be SimpleOnGestureListener for the cast in handler().
     */
    public final ToolHandlerRegistry mDelegates = new ToolHandlerRegistry(new GestureDetector.SimpleOnGestureListener());

    private GestureDetector.SimpleOnGestureListener handler(MotionEvent e) {
        return (GestureDetector.SimpleOnGestureListener) mDelegates.get(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return handler(e).onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        handler(e).onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return handler(e).onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return handler(e2).onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        handler(e).onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return handler(e2).onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return handler(e).onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return handler(e).onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return handler(e).onDoubleTapEvent(e);
    }
}
