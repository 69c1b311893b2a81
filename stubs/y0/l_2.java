// Stand-in for recyclerview-selection's GestureRouter (minified y0.l_2): hands each gesture to the
// handler registered in a for the event's tool type.
package y0;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class l_2 implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public final x1.c_2 a = new x1.c_2(new GestureDetector.SimpleOnGestureListener());

    private GestureDetector.SimpleOnGestureListener handler(MotionEvent e) {
        return (GestureDetector.SimpleOnGestureListener) a.get(e);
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
