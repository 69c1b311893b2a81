// Stand-in for recyclerview-selection's default OnItemActivatedListener, OnDragInitiatedListener
// and OnContextClickListener, merged as in androidx.lifecycle.p0_2: none handles its event.
package androidx.lifecycle;

import android.view.MotionEvent;

public final class p0_2 {

    public boolean onItemActivated(Object item, MotionEvent e) {
        return false;
    }

    public boolean onDragInitiated(MotionEvent e) {
        return false;
    }
}
