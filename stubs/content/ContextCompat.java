// Stand-in for androidx.core's ContextCompat.getColor.
package content;

import android.content.Context;

public final class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
