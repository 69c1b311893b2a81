// Stand-in for the dialog builder's parameters (appcompat's AlertController.AlertParams): the
// themed context and the title. d.e_2 adds the message and the buttons.
package support;

import android.content.Context;

public class DialogParams {
    public final Context context;
    public CharSequence title;

    public DialogParams(Context context) {
        this.context = context;
    }
}
