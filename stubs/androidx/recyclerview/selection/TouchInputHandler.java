// Stand-in for recyclerview-selection's TouchInputHandler: a long press on a
// row selects it; while a selection exists a tap toggles a row, and a tap off the rows clears it.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;


import threads.server.fragments.FileKeyProvider;
import threads.server.fragments.RecyclerViewHelperByKind;

public final class TouchInputHandler extends GestureDetector.SimpleOnGestureListener {
    public final DefaultSelectionTracker tracker;
    public final RecyclerViewHelperByKind detailsLookup;
    public final SelectAnythingPredicate predicate;
    public final Runnable gestureStarter;
    public final DefaultListener onDragInitiated;
    public final DefaultListener onItemActivated;
    public final Runnable hapticPerformer;
    public final Runnable longPressCallback;

    public TouchInputHandler(DefaultSelectionTracker tracker, FileKeyProvider keyProvider,
                             RecyclerViewHelperByKind detailsLookup,
                             SelectAnythingPredicate predicate, Runnable gestureStarter,
                             DefaultListener onDragInitiated, DefaultListener onItemActivated,
                             SelectAnythingPredicate focusDelegate, Runnable hapticPerformer,
                             Runnable longPressCallback) {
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
        RecyclerViewHelperByKind.Details item = detailsLookup.getItemDetails(e);
        if (item == null) {
            tracker.clearSelection();
            return false;
        }
        // Shift-tap range extension, which the library handles at this point, is left out, so each
        // tap toggles only this row.
        if (tracker.hasSelection()) {
            if (tracker.isSelected(item.key)) {
                tracker.deselect(item.key);
            } else {
                tracker.select(item.key);
            }
            return true;
        }
        // Always activates the row, whereas the library selects it instead when the tap falls in
        // the item's selection hotspot.
        return onItemActivated.onItemActivated(item, e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        RecyclerViewHelperByKind.Details item = detailsLookup.getItemDetails(e);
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
