// Stand-in for appcompat's AlertDialog.Builder over the framework AlertDialog: it keeps the
// parameters (DialogParams) and builds the dialog from them.
package support;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class AlertDialogBuilder {
    public final DialogParams params;

    public AlertDialogBuilder(Context context, int themeResId) {
        // Theme 0 keeps the plain context, whereas appcompat's builder resolves the theme's
        // alertDialogTheme attribute in that case.
        params = new DialogParams(themeResId == 0 ? context : new ContextThemeWrapper(context, themeResId));
    }

    public AlertDialog create() {
        DialogParams p = params;
        AlertDialog dialog = new AlertDialog(p.context);
        dialog.setTitle(p.title);
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        if (p.positiveButtonText != null) {
            dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.neutralButtonText != null) {
            dialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, p.neutralButtonText, p.neutralButtonListener);
        }
        return dialog;
    }
}
