// Stand-in for recyclerview-selection's GestureSelectionHelper (minified y0.n). start() marks a
// gesture after a long press; extending the selection by dragging is left out.
package y0;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class n implements RecyclerView.OnItemTouchListener, z_2 {
    public boolean started;

    public n(g_2 tracker, i3.e_2 predicate, m_2 view, f0_2 scroller, x.c_2 monitor) {
    }

    public void start() {
        started = true;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            started = false;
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
        return started;
    }

    @Override
    public void reset() {
        started = false;
    }
}
