/*
 * Anything that can report cancellation, with a default timeout of 3600 that implementers may
 * override.
 */
package app.util;

public interface Cancellable {
    boolean isCancelled();

    default long getTimeout() {
        return 3600L;
    }
}
