// Stand-in for Material's ThemeEnforcement.obtainStyledAttributes.
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ThemeEnforcement {

    public static TypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs,
                                                    int defStyleAttr, int defStyleRes) {
        // Skips the library's theme and text-appearance checks, which throw.
        return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }
}
