// Stand-in for recyclerview-selection's DefaultBandHost; band selection is left
// out, so it draws no band.
package androidx.recyclerview.selection;

import androidx.recyclerview.widget.RecyclerView;

import threads.server.fragments.FileKeyProvider;

public final class DefaultBandHost {

    public DefaultBandHost(RecyclerView recyclerView, int bandOverlayId,
                           FileKeyProvider keyProvider, SelectAnythingPredicate predicate) {
    }
}
