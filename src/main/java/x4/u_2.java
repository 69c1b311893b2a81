package x4;

import java.util.concurrent.CancellationException;

/**
 * Declares a contract only; behavior lives entirely in each implementing class.
 */
public interface u_2 {
    void a(CancellationException cause);

    Object d();

    kotlinx.coroutines.channels.ChannelIterator iterator();

    Object k(kotlin.coroutines.jvm.internal.ContinuationImpl frame);
}
