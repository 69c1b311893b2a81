/*
 * Checks MaterialRadioButton's button tint. With no tint attribute, once the button sits in an
 * activity's view tree, its enabled and checked states take the primary and on-surface colours
 * from the app's colour resources. A buttonTint attribute replaces those colours.
 */
package app.ui.radio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import threads.server.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {

    @Test
    public void themeColorsTintTheFourStatesOnAttach() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaterialRadioButton button = new MaterialRadioButton(activity, null);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The tint is read only after the button is added to the activity's content view.
        root.addView(button);

        ColorStateList tint = button.getButtonTintList();
        int surface = activity.getColor(R.color.surface);
        int onSurface = activity.getColor(R.color.on_surface);
        // The unchecked colours are on_surface at 54% and 38% alpha (137.7 rounds to 138, 96.9 to
        // 97), composited over surface.
        int on54 = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(onSurface, Math.round(255 * 0.54f)), surface);
        int on38 = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(onSurface, Math.round(255 * 0.38f)), surface);
        int e = android.R.attr.state_enabled, c = android.R.attr.state_checked;
        assertEquals(activity.getColor(R.color.primary), tint.getColorForState(new int[]{e, c}, 0));
        assertEquals(on54, tint.getColorForState(new int[]{e}, 0));
        // Any disabled state, checked or not, uses the 38% colour.
        assertEquals(on38, tint.getColorForState(new int[]{c}, 0));
        assertEquals(on38, tint.getColorForState(new int[]{}, 0));
    }

    @Test
    public void aTintFromTheLayoutWins() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaterialRadioButton button = new MaterialRadioButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.buttonTint, "#ff00ff00").build());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(button);
        // The attribute's text value, parsed as a colour, becomes the tint's default colour.
        assertEquals(0xff00ff00, button.getButtonTintList().getDefaultColor());
    }
}
