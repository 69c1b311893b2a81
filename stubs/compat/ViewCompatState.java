// Stand-in for ViewCompat's static view map, which the dialog builder reads and does not use.
package compat;

import java.util.WeakHashMap;

public final class ViewCompatState {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
