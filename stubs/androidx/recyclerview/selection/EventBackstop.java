// Stand-in for recyclerview-selection's EventBackstop: swallows the ACTION_UP
// that ends a long press, so the row under it is not also clicked.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class EventBackstop implements RecyclerView.OnItemTouchListener, Resettable {
    public boolean longPressed;

    public void onLongPress() {
        longPressed = true;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && longPressed) {
            longPressed = false;
            return true;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean isResetRequired() {
        return longPressed;
    }

    @Override
    public void reset() {
        longPressed = false;
    }
}
