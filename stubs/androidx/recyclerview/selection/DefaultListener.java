// Stand-in for recyclerview-selection's default OnItemActivatedListener, OnDragInitiatedListener
// and OnContextClickListener, merged: none handles its event.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public final class DefaultListener {

    public boolean onItemActivated(Object item, MotionEvent e) {
        return false;
    }

    public boolean onDragInitiated(MotionEvent e) {
        return false;
    }
}
