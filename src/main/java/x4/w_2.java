package x4;

import kotlinx.coroutines.Waiter;

/**
 * Wraps a single waiter; toString shows it as WaiterEB(waiter).
 */
public final class w_2 {
    public final Waiter a;

    public w_2(Waiter waiter) {
        this.a = waiter;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + a + ")";
    }
}
