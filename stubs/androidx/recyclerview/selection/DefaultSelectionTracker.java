// Stand-in for recyclerview-selection's DefaultSelectionTracker: mObservers are told from last to
// first, mAdapterObserver drops keys whose rows are gone; notifyItemStateChanged(key, selected)
// tells of an item's change.
package androidx.recyclerview.selection;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import threads.server.fragments.FileKeyProvider;

public class DefaultSelectionTracker extends SelectionTracker implements Resettable {
    public final Selection mSelection = new Selection();
    public final ArrayList mObservers = new ArrayList();
    public final FileKeyProvider mKeyProvider;
    public final SelectAnythingPredicate mSelectionPredicate;
    public final StorageStrategy mStorage;
    public final RecyclerView.AdapterDataObserver mAdapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            prune();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            prune();
        }
    };
    public final String mSelectionId;

    public DefaultSelectionTracker(String selectionId, FileKeyProvider keyProvider,
                                   SelectAnythingPredicate selectionPredicate, StorageStrategy storage) {
        this.mSelectionId = selectionId;
        this.mKeyProvider = keyProvider;
        this.mSelectionPredicate = selectionPredicate;
        this.mStorage = storage;
    }

    public boolean hasSelection() {
        return !mSelection.isEmpty();
    }

    public boolean isSelected(Object key) {
        return mSelection.mSelection.contains(key);
    }

    /**
     * Unlike the library's tracker, which throws IllegalArgumentException on a null key and clears
     * the old selection first in single-select mode, this stub does neither.
     */
    public boolean select(Object key) {
        if (!mSelectionPredicate.canSetStateForKey(key, true) || !mSelection.mSelection.add(key)) {
            return false;
        }
        notifyItemStateChanged(key, true);
        notifySelectionChanged();
        return true;
    }

    public boolean deselect(Object key) {
        if (!mSelectionPredicate.canSetStateForKey(key, false) || !mSelection.mSelection.remove(key)) {
            return false;
        }
        notifyItemStateChanged(key, false);
        notifySelectionChanged();
        return true;
    }

    public boolean clearSelection() {
        if (mSelection.isEmpty()) {
            return false;
        }
        ArrayList keys = new ArrayList(mSelection.mSelection);
        mSelection.mSelection.clear();
        for (Object key : keys) {
            notifyItemStateChanged(key, false);
        }
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((SelectionObserver) mObservers.get(i)).onSelectionCleared();
        }
        notifySelectionChanged();
        return true;
    }

    public void notifyItemStateChanged(Object key, boolean selected) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((SelectionObserver) mObservers.get(i)).onItemStateChanged(key, selected);
        }
    }

    private void notifySelectionChanged() {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((SelectionObserver) mObservers.get(i)).onSelectionChanged();
        }
    }

    private void prune() {
        boolean pruned = false;
        for (Object key : new ArrayList(mSelection.mSelection)) {
            if (mKeyProvider.getPosition(key) == RecyclerView.NO_POSITION) {
                mSelection.mSelection.remove(key);
                notifyItemStateChanged(key, false);
                pruned = true;
            }
        }
        if (pruned) {
            notifySelectionChanged();
        }
    }

    @Override
    public boolean isResetRequired() {
        return hasSelection();
    }

    /**
     * The library's tracker also keeps a range anchor, which counts for isResetRequired and is
     * dropped on reset; this stub has none, so only the selection decides.
     */
    @Override
    public void reset() {
        clearSelection();
    }
}
