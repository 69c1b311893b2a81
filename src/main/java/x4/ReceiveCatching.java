package x4;

import kotlinx.coroutines.Waiter;

public final class ReceiveCatching implements Waiter {
    public final kotlinx.coroutines.CancellableContinuationImpl cont;

    public ReceiveCatching(kotlinx.coroutines.CancellableContinuationImpl cont) {
        this.cont = cont;
    }

    /**
     * Passes the segment and index straight through to cont, unchanged.
     */
    @Override
    public final void invokeOnCancellation(kotlinx.coroutines.internal.Segment<?> segment, int index) {
        cont.invokeOnCancellation(segment, index);
    }
}
