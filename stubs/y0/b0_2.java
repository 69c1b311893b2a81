// Stand-in for recyclerview-selection's SelectionTracker.Builder (minified y0.b0_2), with its
// fields in the library's order: a recycler view, b adapter, c context, d selection id, e storage,
// f selection predicate, g operation monitor, h key provider, i details lookup, j focus delegate,
// k/l/m item-activated/drag-initiated/context-click listeners, n band predicate, o band overlay,
// p gesture tool types (finger), q pointer tool types (mouse).
package y0;

import android.content.Context;

import androidx.lifecycle.p0_2;
import androidx.recyclerview.widget.RecyclerView;

import d.i_2;
import d.s0_2;

public final class b0_2 {
    public final RecyclerView a;
    public final RecyclerView.Adapter b;
    public final Context c;
    public final String d = "files-selection";
    public final s0_2 e;
    public final i3.e_2 f = new i3.e_2();
    public final x.c_2 g = new x.c_2();
    public final i_2 h;
    public final m_2 i;
    public final i3.e_2 j = f;
    public p0_2 k;
    public p0_2 l;
    public p0_2 m;
    public final x1.l_2 n = new x1.l_2();
    public final int o = 0;
    public final int[] p = {1};
    public final int[] q = {3};

    public b0_2(RecyclerView recyclerView, i_2 keyProvider, m_2 detailsLookup, s0_2 storage) {
        a = recyclerView;
        b = recyclerView.getAdapter();
        c = recyclerView.getContext();
        h = keyProvider;
        i = detailsLookup;
        e = storage;
    }
}
