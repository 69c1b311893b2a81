// Stand-in for androidx.window's WindowMetricsCalculatorCompat (minified m1.c_2):
// b(activity) = computeCurrentWindowMetrics, from the framework's current window metrics.
package m1;

import android.app.Activity;
import android.graphics.Rect;

import l1.a_2;

public final class c_2 implements b_2 {

    public Metrics b(Activity activity) {
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        return new Metrics(new a_2(bounds.left, bounds.top, bounds.right, bounds.bottom));
    }

    /** WindowMetrics: its bounds are in a. */
    public static final class Metrics {
        public final a_2 a;

        public Metrics(a_2 bounds) {
            this.a = bounds;
        }
    }
}
