/*
 * Checks that a CarouselLayoutListener asks its manager to refresh keylines only when a view's
 * bounds change, counting calls through an overridden refreshKeylineState.
 */
package app.carousel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarouselLayoutListenerTest {

    @Test
    public void onlyChangedBoundsRefreshTheKeylines() {
        // A one-element array lets the anonymous subclass change a count captured from this
        // method.
        int[] refreshes = {0};
        CarouselLayoutManager manager = new CarouselLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void refreshKeylineState() {
                refreshes[0]++;
            }
        };
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        View view = new View(activity);
        activity.setContentView(view);
        CarouselLayoutListener listener = new CarouselLayoutListener(manager, 0);

        // New bounds 0,0,10,10 equal the old ones, so no refresh is expected.
        listener.onLayoutChange(view, 0, 0, 10, 10, 0, 0, 10, 10);
        // Idling runs any work posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, refreshes[0]);

        // The right edge grows from 10 to 20, so exactly one refresh is expected.
        listener.onLayoutChange(view, 0, 0, 20, 10, 0, 0, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);
    }
}
