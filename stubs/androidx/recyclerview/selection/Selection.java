// Stand-in for recyclerview-selection's Selection: the selected keys in order.
package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection implements Iterable {
    public final Set mSelection = new LinkedHashSet();

    /**
     * Ignores provisional selection, which the library's isEmpty also checks.
     */
    public boolean isEmpty() {
        return mSelection.isEmpty();
    }

    public int size() {
        return mSelection.size();
    }

    @Override
    public Iterator iterator() {
        return mSelection.iterator();
    }
}
