package androidx.activity;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Runnables merged by mode: 7 starts the selection's gesture helper, 8 tells the selection's
 * backstop of a long press, 13 refreshes a carousel's keylines.
 */
public final class d_2 implements Runnable {
    public final int mode;
    public final Object target;

    public d_2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7:
                ((y0.n) target).start();
                break;
            case 8:
                ((y0.i_2) target).onLongPress();
                break;
            case 13:
                ((CarouselLayoutManager) target).refreshKeylineState();
                break;
            default:
                throw new IllegalStateException("mode " + mode);
        }
    }
}
