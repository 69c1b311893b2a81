// Stand-in for recyclerview-selection's PointerDragEventInterceptor; mouse drags
// are left out, so it intercepts nothing.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import threads.server.fragments.RecyclerViewHelperByKind;

public final class PointerDragEventInterceptor implements RecyclerView.OnItemTouchListener {

    public PointerDragEventInterceptor(RecyclerViewHelperByKind detailsLookup,
                                       DefaultListener onDragInitiated,
                                       BandSelectionHelper bandHelper) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Always false: unlike the library, no mouse drag here starts drag-and-drop or band
        // selection.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
