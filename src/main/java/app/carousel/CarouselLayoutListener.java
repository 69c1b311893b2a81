/*
 * Reacts to layout changes of a view by posting a RunnableByMode task built from mode 13 and the
 * carousel layout manager. Both switch branches behave the same, so the kind field does not change
 * the outcome. A task is queued only when at least one edge of the view's bounds actually moved.
 */
package app.carousel;

import android.view.View;

import androidx.activity.RunnableByMode;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutListener(CarouselLayoutManager carouselLayoutManager, int kind) {
        this.kind = kind;
        this.layoutManager = carouselLayoutManager;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CarouselLayoutManager carouselLayoutManager = this.layoutManager;
        switch (kind) {
            case 0:
                // Comparing all four edges with their old values skips layout passes that leave
                // the frame unchanged, so repeated same-size layouts queue no extra tasks.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                // View.post queues the task on the view's message queue, so it runs after the
                // current layout pass finishes instead of inside it.
                view.post(new RunnableByMode(13, carouselLayoutManager));
                return;
            default:
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                view.post(new RunnableByMode(13, carouselLayoutManager));
                return;
        }
    }
}
