/*
 * Cancellable that wraps a job and also gives up after 180000 ms, counted from construction. It
 * reports itself inactive, and its expiry callback throws if ever called.
 */
package app.util;

import work.Job;

public final class TimeoutCancellable implements TimedCancellable {
    public final Cancellable cancellable;
    public final long startTime;

    public TimeoutCancellable(Job cancellable) {
        this.cancellable = cancellable;
        // The clock starts at construction, not when work begins.
        this.startTime = System.currentTimeMillis();
    }


    @Override
    public void onExpire() {
        throw new IllegalStateException("should not be invoked");
    }

    @Override
    public long getTimeout() {
        return 180L;
    }

    @Override
    public boolean isActive() {
        // Overrides the interface default of true.
        return false;
    }


    @Override
    public boolean isCancelled() {
        // With no job, only elapsed time decides; e.g. 180001 ms after construction gives true
        // either way.
        if (cancellable != null) {
            return cancellable.isCancelled() || (
                    System.currentTimeMillis() - startTime) > 180000L;
        } else {
            return (System.currentTimeMillis() - startTime) > 180000L;
        }
    }
}
