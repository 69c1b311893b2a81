/*
 * Receiving side of a channel: cancel with a cause, try a receive, iterate, or receive through a
 * continuation.
 */
package x4;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
    void cancel(CancellationException cause);

    Object tryReceive();

    kotlinx.coroutines.channels.ChannelIterator iterator();

    Object receiveCatching(kotlin.coroutines.jvm.internal.ContinuationImpl frame);
}
