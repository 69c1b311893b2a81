// Stand-in for recyclerview-selection's MouseInputHandler (minified y0.t_2); mouse selection is
// left out, so its gestures are not handled.
package y0;

import android.view.GestureDetector;

import androidx.lifecycle.p0_2;

import d.i_2;

public final class t_2 extends GestureDetector.SimpleOnGestureListener {

    public t_2(g_2 tracker, i_2 keyProvider, m_2 detailsLookup, p0_2 onContextClick,
               p0_2 onItemActivated, i3.e_2 focusDelegate) {
    }
}
