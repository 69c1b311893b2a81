// Stand-in for recyclerview-selection's SelectionPredicates.createSelectAnything() and
// FocusDelegate.stub(), merged: every key may be selected, and focus is not tracked.
package androidx.recyclerview.selection;

public final class SelectAnythingPredicate {

    public boolean canSetStateForKey(Object key, boolean nextState) {
        return true;
    }
}
