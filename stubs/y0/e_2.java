// Stand-in for recyclerview-selection's DefaultBandHost (minified y0.e_2); band selection is left
// out, so it draws no band.
package y0;

import androidx.recyclerview.widget.RecyclerView;

import d.i_2;

public final class e_2 {

    public e_2(RecyclerView recyclerView, int bandOverlayId, i_2 keyProvider, i3.e_2 predicate) {
    }
}
