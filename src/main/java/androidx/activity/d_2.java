package androidx.activity;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Runnables merged into one class, chosen by kind.
 */
public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                ((y0.n) target).start();
                return;
            case 8:
                ((y0.i_2) target).onLongPress();
                return;
            case 13:
                ((CarouselLayoutManager) target).refreshKeylineState();
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
