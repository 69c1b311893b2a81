package x4;

import androidx.lifecycle.y0_2;

/**
 * Contract only; n takes an operation and a frame argument.
 */
public interface v_2 {
    boolean g(Throwable cause);

    Object h(Object input);

    void l(y0_2 handle);

    boolean m();

    Object n(f4.q_2 operation, z4.c_2 frame);
}
