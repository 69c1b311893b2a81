// Stand-in for recyclerview-selection's SelectionPredicates.createSelectAnything() and
// FocusDelegate.stub(), merged as in i3.e_2: every key may be selected, and focus is not tracked.
package i3;

public final class e_2 {

    public boolean canSetStateForKey(Object key, boolean nextState) {
        return true;
    }
}
