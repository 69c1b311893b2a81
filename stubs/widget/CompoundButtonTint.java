// Stand-in for androidx.core's CompoundButtonCompat.set/getButtonTintList.
package widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class CompoundButtonTint {

    public static void set(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static ColorStateList get(CompoundButton button) {
        return button.getButtonTintList();
    }
}
