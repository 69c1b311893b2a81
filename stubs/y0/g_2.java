// Stand-in for recyclerview-selection's DefaultSelectionTracker (minified y0.g_2): a the selection,
// b the observers (told from last to first), e the storage strategy, g the adapter observer that
// drops keys whose rows are gone, h the selection id; j(key, selected) tells of an item's change.
package y0;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import d.i_2;
import d.s0_2;

public class g_2 implements z_2 {
    public final a0_2 a = new a0_2();
    public final ArrayList b = new ArrayList();
    public final i_2 keyProvider;
    public final i3.e_2 predicate;
    public final s0_2 e;
    public final RecyclerView.AdapterDataObserver g = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            prune();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            prune();
        }
    };
    public final String h;

    public g_2(String selectionId, i_2 keyProvider, i3.e_2 predicate, s0_2 storage) {
        this.h = selectionId;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
        this.e = storage;
    }

    public boolean hasSelection() {
        return !a.isEmpty();
    }

    public boolean isSelected(Object key) {
        return a.g.contains(key);
    }

    public boolean select(Object key) {
        if (!predicate.canSetStateForKey(key, true) || !a.g.add(key)) {
            return false;
        }
        j(key, true);
        changed();
        return true;
    }

    public boolean deselect(Object key) {
        if (!predicate.canSetStateForKey(key, false) || !a.g.remove(key)) {
            return false;
        }
        j(key, false);
        changed();
        return true;
    }

    public boolean clearSelection() {
        if (a.isEmpty()) {
            return false;
        }
        ArrayList keys = new ArrayList(a.g);
        a.g.clear();
        for (Object key : keys) {
            j(key, false);
        }
        for (int i = b.size() - 1; i >= 0; i--) {
            ((c0_2) b.get(i)).selectionCleared();
        }
        changed();
        return true;
    }

    public void j(Object key, boolean selected) {
        for (int i = b.size() - 1; i >= 0; i--) {
            ((c0_2) b.get(i)).itemStateChanged(key, selected);
        }
    }

    private void changed() {
        for (int i = b.size() - 1; i >= 0; i--) {
            ((c0_2) b.get(i)).selectionChanged();
        }
    }

    private void prune() {
        boolean pruned = false;
        for (Object key : new ArrayList(a.g)) {
            if (keyProvider.getPosition(key) == RecyclerView.NO_POSITION) {
                a.g.remove(key);
                j(key, false);
                pruned = true;
            }
        }
        if (pruned) {
            changed();
        }
    }

    @Override
    public boolean isResetRequired() {
        return hasSelection();
    }

    @Override
    public void reset() {
        clearSelection();
    }
}
