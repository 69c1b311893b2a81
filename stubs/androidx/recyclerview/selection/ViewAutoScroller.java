// Stand-in for recyclerview-selection's ViewAutoScroller; drag selection, which
// scrolls, is left out.
package androidx.recyclerview.selection;

import threads.server.fragments.RecyclerViewHelperByKind;

public final class ViewAutoScroller {

    public ViewAutoScroller(RecyclerViewHelperByKind host) {
    }
}
