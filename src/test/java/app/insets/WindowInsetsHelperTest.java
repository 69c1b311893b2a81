/*
 * Checks that insets computed for a started activity turn into a non-null WindowInsets.
 */
package app.insets;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsHelperTest {

    @Test
    public void theWindowsInsetsComeFromTheCurrentMetrics() {
        // Robolectric creates, starts and resumes a plain activity, which gives it a window and
        // display metrics.
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertNotNull(WindowInsetsHelper.INSTANCE.computeInsets(activity).toWindowInsets());
    }
}
