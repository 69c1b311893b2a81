/*
 * Reads the current window's insets from the window manager and wraps them in the androidx compat
 * type.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsHelper {

    public static final WindowInsetsHelper INSTANCE = new WindowInsetsHelper();

    public final WindowInsetsCompat computeInsets(Context context) {
        // getCurrentWindowMetrics is a WindowManager method that exists only from API level 30.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class)
                .getCurrentWindowMetrics()
                .getWindowInsets();
        // Passing no view means no root-view insets are attached to the result.
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
    }
}
