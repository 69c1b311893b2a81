// Stand-in for recyclerview-selection's SelectionTracker, holding its Builder and its
// SelectionObserver; DefaultSelectionTracker is the tracker itself.
package androidx.recyclerview.selection;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import threads.server.fragments.FileKeyProvider;
import threads.server.fragments.RecyclerViewHelperByKind;

public abstract class SelectionTracker {

    /** SelectionTracker.Builder, with its fields in the library's order. */
    public static final class Builder {
        public final RecyclerView mRecyclerView;
        public final RecyclerView.Adapter mAdapter;
        public final Context mContext;
        /**
         * Fixed here, whereas the library's Builder takes the selection id as its first
         * constructor argument.
         */
        public final String mSelectionId = "files-selection";
        public final StorageStrategy mStorage;
        public final SelectAnythingPredicate mSelectionPredicate = new SelectAnythingPredicate();
        public final OperationMonitor mMonitor = new OperationMonitor();
        public final FileKeyProvider mKeyProvider;
        public final RecyclerViewHelperByKind mDetailsLookup;
        public final SelectAnythingPredicate mFocusDelegate = mSelectionPredicate;
        public DefaultListener mOnItemActivatedListener;
        public DefaultListener mOnDragInitiatedListener;
        public DefaultListener mOnContextClickListener;
        public final BandPredicate mBandPredicate = new BandPredicate();
        /**
         * Zero here, where the library defaults to its band-overlay drawable resource.
         */
        public final int mBandOverlayId = 0;
        public final int[] mGestureToolTypes = {MotionEvent.TOOL_TYPE_FINGER};
        public final int[] mPointerToolTypes = {MotionEvent.TOOL_TYPE_MOUSE};

        public Builder(RecyclerView recyclerView, FileKeyProvider keyProvider,
                       RecyclerViewHelperByKind detailsLookup, StorageStrategy storage) {
            mRecyclerView = recyclerView;
            mAdapter = recyclerView.getAdapter();
            mContext = recyclerView.getContext();
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
            mStorage = storage;
        }
    }

    /** SelectionTracker.SelectionObserver. */
    public abstract static class SelectionObserver {

        public void onItemStateChanged(Object key, boolean selected) {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionCleared() {
        }

        public void onSelectionRestored() {
        }
    }
}
