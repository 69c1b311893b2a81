// Stand-in for appcompat's ActionMode (minified f.c_2), over the framework ActionMode:
// a() = finish().
package f;

import android.view.ActionMode;

public final class c_2 {
    public final ActionMode mode;

    public c_2(ActionMode mode) {
        this.mode = mode;
    }

    public void a() {
        mode.finish();
    }
}
