// Stand-in for recyclerview-selection's MouseInputHandler; mouse selection is
// left out, so its gestures are not handled.
package androidx.recyclerview.selection;

import android.view.GestureDetector;

import threads.server.fragments.FileKeyProvider;
import threads.server.fragments.RecyclerViewHelperByKind;

public final class MouseInputHandler extends GestureDetector.SimpleOnGestureListener {

    public MouseInputHandler(DefaultSelectionTracker tracker, FileKeyProvider keyProvider,
                             RecyclerViewHelperByKind detailsLookup, DefaultListener onContextClick,
                             DefaultListener onItemActivated,
                             SelectAnythingPredicate focusDelegate) {
    }
}
