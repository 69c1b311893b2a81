/*
 * Tests MaterialAlertDialogBuilder. create wraps a surface-coloured background in insets of 24 dp
 * at the sides and 80 dp at the top and bottom. The decor's touch listener turns an ACTION_UP
 * outside the inset box into cancelling the dialog. A theme without colorSurface is rejected in
 * the constructor.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AlertDialog;
import threads.server.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialAlertDialogBuilderTest {

    @Test
    public void createInsetsTheSurfaceBackgroundAndTurnsOutsideUpIntoCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle("t");
        AlertDialog dialog = builder.create();

        float density = activity.getResources().getDisplayMetrics().density;
        InsetDrawable background = (InsetDrawable) dialog.getWindow().getDecorView().getBackground();
        Rect padding = new Rect();
        background.getPadding(padding);
        // The expected padding is each dp inset times the density, rounded to whole pixels.
        assertEquals(new Rect(Math.round(24 * density), Math.round(80 * density),
                Math.round(24 * density), Math.round(80 * density)), padding);
        assertEquals(activity.getColor(R.color.surface),
                ((GradientDrawable) background.getDrawable()).getColor().getDefaultColor());

        // The decor is measured and laid out at 1000 × 2000 px so the content view has real bounds
        // for the touch points.
        dialog.show();
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1000, 2000);
        View content = decor.findViewById(android.R.id.content);
        // The shadow exposes the touch listener set on the decor, so events can be fed to it
        // directly.
        View.OnTouchListener listener = shadowOf(decor).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // inside the box: left to the view handling, the dialog stays
        float insideX = content.getLeft() + builder.insets.left + 1;
        // The point lies one pixel inside the content's top-left corner once the builder's insets
        // are added.
        float insideY = content.getTop() + builder.insets.top + 1;
        assertFalse(listener.onTouch(decor, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, insideX, insideY, 0)));
        assertTrue(dialog.isShowing());
        // above the box: the UP becomes an outside touch and closes the dialog
        listener.onTouch(decor, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // (1, 1) lies in the 80 dp top inset band, so it counts as outside.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aThemeWithoutColorSurfaceIsRefused() {
        // Theme_Material_Light does not supply the colorSurface attribute the builder needs.
        ContextThemeWrapper plain = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new MaterialAlertDialogBuilder(plain));
        // The message names the missing attribute and also serves as the assertion's failure text.
        assertTrue(e.getMessage(), e.getMessage().contains("colorSurface"));
    }
}
