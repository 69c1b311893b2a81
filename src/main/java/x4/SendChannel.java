package x4;

import kotlin.jvm.functions.Function1;

/**
 * Contract only; send takes an operation and a frame argument.
 */
public interface SendChannel {
    boolean close(Throwable cause);

    Object trySend(Object element);

    void invokeOnClose(Function1 handler);

    boolean isClosedForSend();

    Object send(kotlin.jvm.functions.Function2 operation, kotlin.coroutines.Continuation frame);
}
