/*
 * Receives errors as a Consumer of Throwable and does nothing with them.
 */
package quic;

import java.util.function.Consumer;

public final class ErrorHandler implements Consumer<Throwable>
{
    @Override
    public void accept(Throwable th) {
    }
}
