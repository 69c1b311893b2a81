/*
 * Sorts touches on a dialog's decor view into inside and outside the content area, which is moved
 * by the left and top insets. Inside touches return false and stay with the views. Outside touches
 * are copied, with ACTION_UP turned into ACTION_OUTSIDE, and passed to the dialog, whose result is
 * returned.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;


    public OutsideTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        insetLeft = insets.left;
        insetTop = insets.top;

        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View dialogContentView = v.findViewById(android.R.id.content);
        // Example: content at left 0 with width 300 and insetLeft 16 gives a box from 16 to 316.
        int bbLeft = dialogContentView.getLeft() + insetLeft;
        int bbRight = dialogContentView.getWidth() + bbLeft;
        int bbTop = dialogContentView.getTop() + insetTop;
        int bbBottom = dialogContentView.getHeight() + bbTop;

        RectF boundsBox = new RectF(bbLeft, bbTop, bbRight, bbBottom);
        boolean isInsideBounds = boundsBox.contains(event.getX(), event.getY());

        if (isInsideBounds) {
            return false;
        }

        // The copy lets the action be changed without altering the caller's event; other actions
        // pass through unchanged.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        v.performClick();
        return dialog.onTouchEvent(outsideEvent);
    }
}
