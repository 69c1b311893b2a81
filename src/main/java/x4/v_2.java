package x4;

import kotlin.jvm.functions.Function1;

/**
 * Contract only; n takes an operation and a frame argument.
 */
public interface v_2 {
    boolean g(Throwable cause);

    Object h(Object input);

    void l(Function1 handle);

    boolean m();

    Object n(kotlin.jvm.functions.Function2 operation, kotlin.coroutines.Continuation frame);
}
