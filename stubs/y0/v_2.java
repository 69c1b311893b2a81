// Stand-in for recyclerview-selection's PointerDragEventInterceptor (minified y0.v_2); mouse drags
// are left out, so it intercepts nothing.
package y0;

import android.view.MotionEvent;

import androidx.lifecycle.p0_2;
import androidx.recyclerview.widget.RecyclerView;

public final class v_2 implements RecyclerView.OnItemTouchListener {

    public v_2(m_2 detailsLookup, p0_2 onDragInitiated, c_2 bandHelper) {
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
}
