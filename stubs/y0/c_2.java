// Stand-in for recyclerview-selection's BandSelectionHelper (minified y0.c_2); band (mouse)
// selection is left out, so it never holds state.
package y0;

import d.i_2;

public final class c_2 implements z_2 {

    public c_2(e_2 host, f0_2 scroller, i_2 keyProvider, g_2 tracker, x1.l_2 bandPredicate,
               i3.e_2 focusDelegate, x.c_2 monitor) {
    }

    @Override
    public boolean isResetRequired() {
        return false;
    }

    @Override
    public void reset() {
    }
}
