// Stand-in for appcompat's AlertDialog.Builder over the framework AlertDialog: it keeps the
// parameters (d.e_2) and builds the dialog from them.
package support;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class AlertDialogBuilder {
    public final Object params;

    public AlertDialogBuilder(Context context, int themeResId) {
        params = new d.e_2(themeResId == 0 ? context : new ContextThemeWrapper(context, themeResId));
    }

    public AlertDialog create() {
        d.e_2 p = (d.e_2) params;
        AlertDialog dialog = new AlertDialog(p.context);
        dialog.setTitle(p.title);
        if (p.f != null) {
            dialog.setMessage(p.f);
        }
        if (p.g != null) {
            dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, p.g, p.h);
        }
        if (p.k != null) {
            dialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, p.k, p.l);
        }
        return dialog;
    }
}
