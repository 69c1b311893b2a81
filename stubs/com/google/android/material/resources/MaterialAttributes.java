// Stand-in for Material's MaterialAttributes.resolve/resolveOrThrow, holding MaterialThemeOverlay.wrap
// too.
package com.google.android.material.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import threads.server.R;

public final class MaterialAttributes {

    /** Wraps the context in the theme overlay the view's attributes or style name, if any. */
    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.MaterialThemeOverlay, defStyleAttr, defStyleRes);
        int overlay = a.getResourceId(R.styleable.MaterialThemeOverlay_materialThemeOverlay, 0);
        int theme = a.getResourceId(R.styleable.MaterialThemeOverlay_android_theme, 0);
        a.recycle();
        // Unlike the library, a context that already wraps this same overlay is wrapped again
        // rather than returned as it is.
        if (overlay == 0) {
            return context;
        }
        Context wrapped = new ContextThemeWrapper(context, overlay);
        if (theme != 0) {
            wrapped.getTheme().applyStyle(theme, true);
        }
        return wrapped;
    }

    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    public static TypedValue resolveOrThrow(Context context, int attr, String name) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    name, context.getResources().getResourceName(attr)));
        }
        return value;
    }
}
