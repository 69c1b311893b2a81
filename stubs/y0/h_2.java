// Stand-in for recyclerview-selection's EventRouter (no-arg: by tool type), GestureDetectorWrapper
// (a GestureDetector) and DisallowInterceptFilter (a listener), merged as in y0.h_2.
package y0;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class h_2 implements RecyclerView.OnItemTouchListener, z_2 {
    public final SparseArray routes = new SparseArray();
    public final GestureDetector detector;
    public final RecyclerView.OnItemTouchListener delegate;
    public boolean disallowed;

    public h_2() {
        this(null, null);
    }

    public h_2(GestureDetector detector) {
        this(detector, null);
    }

    public h_2(RecyclerView.OnItemTouchListener delegate) {
        this(null, delegate);
    }

    private h_2(GestureDetector detector, RecyclerView.OnItemTouchListener delegate) {
        this.detector = detector;
        this.delegate = delegate;
    }

    public void f(int toolType, RecyclerView.OnItemTouchListener listener) {
        routes.put(toolType, listener);
    }

    private RecyclerView.OnItemTouchListener target(MotionEvent e) {
        if (delegate != null) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                disallowed = false;
            }
            return disallowed ? null : delegate;
        }
        return (RecyclerView.OnItemTouchListener) routes.get(e.getToolType(0));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector != null) {
            return detector.onTouchEvent(e);
        }
        RecyclerView.OnItemTouchListener listener = target(e);
        return listener != null && listener.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector != null) {
            detector.onTouchEvent(e);
            return;
        }
        RecyclerView.OnItemTouchListener listener = target(e);
        if (listener != null) {
            listener.onTouchEvent(rv, e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (delegate != null) {
            disallowed = disallowIntercept;
        }
    }

    @Override
    public boolean isResetRequired() {
        return disallowed;
    }

    @Override
    public void reset() {
        disallowed = false;
        if (detector != null) {
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            detector.onTouchEvent(cancel);
            cancel.recycle();
        }
    }
}
