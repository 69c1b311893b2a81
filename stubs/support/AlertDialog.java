// Stand-in for the dialog class the minified dialog builder returns (appcompat's AlertDialog),
// here the framework android.app.AlertDialog.
package support;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context, 0);
    }
}
