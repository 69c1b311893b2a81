package x4;

import v4.d1_2;

public final class t_2 implements d1_2 {
    public final v4.e_2 g;

    public t_2(v4.e_2 target) {
        this.g = target;
    }

    /**
     * Passes the joinable and index straight through to g, unchanged.
     */
    @Override
    public final void a(a5.u_2 joinable, int index) {
        g.a(joinable, index);
    }
}
