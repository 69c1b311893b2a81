package support;

import app.util.Cancellable;

/**
 * A request nothing cancels: it runs until it is done.
 */
public final class Request implements Cancellable {

    @Override
    public boolean isCancelled() {
        return false;
    }
}
