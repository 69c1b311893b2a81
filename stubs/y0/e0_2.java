// Stand-in for recyclerview-selection's TouchInputHandler (minified y0.e0_2): a long press on a
// row selects it; while a selection exists a tap toggles a row, and a tap off the rows clears it.
package y0;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.lifecycle.p0_2;

import d.i_2;

public final class e0_2 extends GestureDetector.SimpleOnGestureListener {
    public final g_2 tracker;
    public final m_2 detailsLookup;
    public final i3.e_2 predicate;
    public final Runnable gestureStarter;
    public final p0_2 onDragInitiated;
    public final p0_2 onItemActivated;
    public final Runnable hapticPerformer;
    public final Runnable longPressCallback;

    public e0_2(g_2 tracker, i_2 keyProvider, m_2 detailsLookup, i3.e_2 predicate,
                Runnable gestureStarter, p0_2 onDragInitiated, p0_2 onItemActivated,
                i3.e_2 focusDelegate, Runnable hapticPerformer, Runnable longPressCallback) {
        this.tracker = tracker;
        this.detailsLookup = detailsLookup;
        this.predicate = predicate;
        this.gestureStarter = gestureStarter;
        this.onDragInitiated = onDragInitiated;
        this.onItemActivated = onItemActivated;
        this.hapticPerformer = hapticPerformer;
        this.longPressCallback = longPressCallback;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        m_2.Details item = detailsLookup.getItemDetails(e);
        if (item == null) {
            tracker.clearSelection();
            return false;
        }
        if (tracker.hasSelection()) {
            if (tracker.isSelected(item.key)) {
                tracker.deselect(item.key);
            } else {
                tracker.select(item.key);
            }
            return true;
        }
        return onItemActivated.onItemActivated(item, e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        m_2.Details item = detailsLookup.getItemDetails(e);
        if (item == null) {
            return;
        }
        longPressCallback.run();
        if (tracker.isSelected(item.key)) {
            if (onDragInitiated.onDragInitiated(e)) {
                hapticPerformer.run();
            }
        } else if (predicate.canSetStateForKey(item.key, true) && tracker.select(item.key)) {
            gestureStarter.run();
            hapticPerformer.run();
        }
    }
}
