// Stand-in for the selection builder's haptic performer (minified androidx.activity.h_2, kind 10):
// a long-press vibration on the builder's recycler view.
package androidx.activity;

import android.view.HapticFeedbackConstants;

import y0.b0_2;

public final class h_2 implements Runnable {
    public final int kind;
    public final b0_2 builder;

    public h_2(int kind, b0_2 builder) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.a.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
