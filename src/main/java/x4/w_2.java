package x4;

import v4.d1_2;

/**
 * Wraps a single waiter; toString shows it as WaiterEB(waiter).
 */
public final class w_2 {
    public final d1_2 a;

    public w_2(d1_2 waiter) {
        this.a = waiter;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + a + ")";
    }
}
