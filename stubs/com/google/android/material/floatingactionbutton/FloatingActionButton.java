// Stand-in for Material's FloatingActionButton: an ImageButton that show(fromUser) makes visible.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** show(null, fromUser). */
    public void show(boolean fromUser) {
        setVisibility(VISIBLE);
    }
}
