// Stand-in for Material's ExtendedFloatingActionButton: a Button whose motions 0 (show) and
// 1 (hide) make it visible or gone.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ExtendedFloatingActionButton extends Button {

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** performMotion(strategy, null): 0 = show, 1 = hide. */
    public void performMotion(int strategy) {
        switch (strategy) {
            case 0:
                setVisibility(VISIBLE);
                return;
            case 1:
                setVisibility(GONE);
                return;
            default:
                throw new IllegalArgumentException("unknown strategy " + strategy);
        }
    }
}
