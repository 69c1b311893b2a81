// Stand-in for recyclerview-selection's EventBridge, holding its TrackerToAdapter.
package androidx.recyclerview.selection;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import threads.server.fragments.FileKeyProvider;

public final class EventBridge {

    /**
     * EventBridge.TrackerToAdapter: repaints the row of each key whose state changes, posted
     * through the given runner.
     */
    public static final class TrackerToAdapter extends SelectionTracker.SelectionObserver {
        public final FileKeyProvider mKeyProvider;
        public final Consumer mRunner;
        public final RecyclerView.Adapter mAdapter;

        public TrackerToAdapter(FileKeyProvider keyProvider, Consumer runner, DefaultSelectionTracker tracker,
                                RecyclerView.Adapter adapter) {
            this.mKeyProvider = keyProvider;
            this.mRunner = runner;
            this.mAdapter = adapter;
            tracker.mObservers.add(this);
        }

        @Override
        public void onItemStateChanged(Object key, boolean selected) {
            int position = mKeyProvider.getPosition(key);
            // The library logs a warning for a key with no row; this stub skips that key silently.
            if (position >= 0) {
                mRunner.accept((Runnable) () -> mAdapter.notifyItemChanged(position, "Selection-Changed"));
            }
        }
    }
}
