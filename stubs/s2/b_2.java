// Stand-in for the minified copy of dialog.MaterialAlertDialogBuilder (s2.b_2), joined with it:
// h = its parameters, e(int) = setTitleRes, a() = create().
package s2;

import android.content.Context;

import dialog.MaterialAlertDialogBuilder;
import support.AlertDialog;

public final class b_2 {
    public final MaterialAlertDialogBuilder builder;
    public final Object h;

    public b_2(Context context) {
        builder = new MaterialAlertDialogBuilder(context);
        h = builder.params;
    }

    public void e(int titleId) {
        builder.setTitleRes(titleId);
    }

    public AlertDialog a() {
        return builder.create();
    }
}
