// Stand-in for androidx.core's ViewCompat.getElevation.
package compat;

import android.view.View;

public final class ViewCompat {

    public static float getElevation(View view) {
        return view.getElevation();
    }
}
