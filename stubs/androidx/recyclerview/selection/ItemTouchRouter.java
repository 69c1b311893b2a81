// Stand-in for recyclerview-selection's EventRouter (no-arg: by tool type), GestureDetectorWrapper
// (a GestureDetector) and DisallowInterceptFilter (a listener), merged.
package androidx.recyclerview.selection;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemTouchRouter implements RecyclerView.OnItemTouchListener, Resettable {
    public final SparseArray routes = new SparseArray();
    public final GestureDetector detector;
    public final RecyclerView.OnItemTouchListener delegate;
    public boolean disallowed;

    public ItemTouchRouter() {
        this(null, null);
    }

    public ItemTouchRouter(GestureDetector detector) {
        this(detector, null);
    }

    public ItemTouchRouter(RecyclerView.OnItemTouchListener delegate) {
        this(null, delegate);
    }

    private ItemTouchRouter(GestureDetector detector, RecyclerView.OnItemTouchListener delegate) {
        this.detector = detector;
        this.delegate = delegate;
    }

    public void set(int toolType, RecyclerView.OnItemTouchListener listener) {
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

    /**
     * With a detector, the request is ignored and the detector keeps getting every event, whereas
     * the library's GestureDetectorWrapper stops intercepting once it is disallowed.
     */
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
