// Stand-in for appcompat's AppCompatRadioButton (minified i0_2): the framework RadioButton.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class i0_2 extends RadioButton {

    public i0_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
