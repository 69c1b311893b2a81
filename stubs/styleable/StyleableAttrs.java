// Stand-in for Material's R.styleable.MaterialAlertDialog: the four background insets and the tint.
package styleable;

import threads.server.R;

public final class StyleableAttrs {
    public static final int[] materialAlertDialog = R.styleable.MaterialAlertDialog;
}
