// Stand-in for recyclerview-selection's BandSelectionHelper; band (mouse)
// selection is left out, so it never holds state.
package androidx.recyclerview.selection;

import threads.server.fragments.FileKeyProvider;

public final class BandSelectionHelper implements Resettable {

    public BandSelectionHelper(DefaultBandHost host, ViewAutoScroller scroller,
                               FileKeyProvider keyProvider, DefaultSelectionTracker tracker,
                               BandPredicate bandPredicate, SelectAnythingPredicate focusDelegate,
                               OperationMonitor monitor) {
    }

    @Override
    public boolean isResetRequired() {
        return false;
    }

    @Override
    public void reset() {
    }
}
