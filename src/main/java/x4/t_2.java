package x4;

import kotlinx.coroutines.Waiter;

public final class t_2 implements Waiter {
    public final kotlinx.coroutines.CancellableContinuationImpl g;

    public t_2(kotlinx.coroutines.CancellableContinuationImpl target) {
        this.g = target;
    }

    /**
     * Passes the joinable and index straight through to g, unchanged.
     */
    @Override
    public final void invokeOnCancellation(kotlinx.coroutines.internal.Segment<?> joinable, int index) {
        g.invokeOnCancellation(joinable, index);
    }
}
