// Stand-in for recyclerview-selection's ResetManager: addResetHandler(resettable) registers;
// mInputListener is its touch listener (a cancelled gesture resets all), mSelectionObserver its
// selection observer (a cleared selection resets all).
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import threads.server.fragments.SelectionObserverByKind;

public final class ResetManager {
    public final ArrayList mResetHandlers = new ArrayList();
    public final SelectionObserverByKind mSelectionObserver = new SelectionObserverByKind(0, this);
    public final RecyclerView.OnItemTouchListener mInputListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                callResetHandlers();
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

    public void addResetHandler(Resettable handler) {
        mResetHandlers.add(handler);
    }

    public void callResetHandlers() {
        for (Object handler : mResetHandlers) {
            Resettable resettable = (Resettable) handler;
            if (resettable.isResetRequired()) {
                resettable.reset();
            }
        }
    }
}
