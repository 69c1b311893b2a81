// Stand-in for Material's MaterialThemeOverlay.wrap and MaterialColors.getColor/layer.
package util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeUtils {

    public static Context wrapContext(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        return MaterialAttributes.wrap(context, set, defStyleAttr, defStyleRes);
    }

    public static int resolveColor(View view, int attr) {
        android.util.TypedValue value = MaterialAttributes.resolveOrThrow(view.getContext(), attr,
                view.getClass().getCanonicalName());
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }

    public static int compositeColor(int backgroundColor, int overlayColor, float overlayAlpha) {
        int alpha = Math.round(Color.alpha(overlayColor) * overlayAlpha);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, alpha), backgroundColor);
    }
}
