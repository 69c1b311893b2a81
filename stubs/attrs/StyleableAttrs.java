// Stand-in for Material's R.styleable.MaterialRadioButton: buttonTint, useMaterialThemeColors.
package attrs;

import threads.server.R;

public final class StyleableAttrs {
    public static final int[] ATTRS = R.styleable.MaterialRadioButton;
}
