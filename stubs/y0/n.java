// Stand-in for recyclerview-selection's GestureSelectionHelper (minified y0.n). start() would let a
// drag after a long press extend the selection; drag selection is left out, so it holds no state.
package y0;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class n implements RecyclerView.OnItemTouchListener, z_2 {

    public n(g_2 tracker, i3.e_2 predicate, m_2 view, f0_2 scroller, x.c_2 monitor) {
    }

    public void start() {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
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
        return false;
    }

    @Override
    public void reset() {
    }
}
