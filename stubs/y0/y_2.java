// Stand-in for recyclerview-selection's ResetManager (minified y0.y_2): a(resettable) registers;
// b is its touch listener (a cancelled gesture resets all), c its selection observer (a cleared
// selection resets all).
package y0;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class y_2 {
    public final ArrayList resetHandlers = new ArrayList();
    public final x_2 c = new x_2(0, this);
    public final RecyclerView.OnItemTouchListener b = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                resetAll();
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public void a(z_2 handler) {
        resetHandlers.add(handler);
    }

    public void resetAll() {
        for (Object handler : resetHandlers) {
            z_2 resettable = (z_2) handler;
            if (resettable.isResetRequired()) {
                resettable.reset();
            }
        }
    }
}
