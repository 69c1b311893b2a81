// Stand-in for appcompat's AlertController.AlertParams (minified d.e_2): the message (f), the
// positive button (g, h) and the neutral button (k, l) over support.DialogParams.
package d;

import android.content.Context;
import android.content.DialogInterface;

public class e_2 extends support.DialogParams {
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence k;
    public DialogInterface.OnClickListener l;

    public e_2(Context context) {
        super(context);
    }
}
