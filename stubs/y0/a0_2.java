// Stand-in for recyclerview-selection's Selection (minified y0.a0_2): the selected keys in order.
package y0;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class a0_2 implements Iterable {
    public final Set g = new LinkedHashSet();

    public boolean isEmpty() {
        return g.isEmpty();
    }

    public int size() {
        return g.size();
    }

    @Override
    public Iterator iterator() {
        return g.iterator();
    }
}
