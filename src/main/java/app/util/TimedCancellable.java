/*
 * Cancellable with an expiry callback and an activity flag that defaults to true.
 */
package app.util;

public interface TimedCancellable extends Cancellable {
    default boolean isActive() {
        return true;
    }

    void onExpire();
}
