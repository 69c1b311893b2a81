// Stand-in for recyclerview-selection's GestureSelectionHelper. start() would let a
// drag after a long press extend the selection; drag selection is left out, so it holds no state.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import threads.server.fragments.RecyclerViewHelperByKind;

public final class GestureSelectionHelper implements RecyclerView.OnItemTouchListener, Resettable {

    public GestureSelectionHelper(DefaultSelectionTracker tracker,
                                  SelectAnythingPredicate predicate, RecyclerViewHelperByKind view,
                                  ViewAutoScroller scroller, OperationMonitor monitor) {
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
