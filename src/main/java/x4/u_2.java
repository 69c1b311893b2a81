package x4;

import java.util.concurrent.CancellationException;

/**
 * Declares a contract only; behavior lives entirely in each implementing class.
 */
public interface u_2 {
    void a(CancellationException cause);

    Object d();

    a_2 iterator();

    Object k(z4.f_2 frame);
}
