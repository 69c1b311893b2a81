// Stand-in for the selection builder's haptic performer (kind 10): a long-press vibration on the
// builder's recycler view.
package androidx.recyclerview.selection;

import android.view.HapticFeedbackConstants;

public final class HapticPerformer implements Runnable {
    public final int kind;
    public final SelectionTracker.Builder builder;

    public HapticPerformer(int kind, SelectionTracker.Builder builder) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.mRecyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
