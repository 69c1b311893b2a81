package work;

import app.util.Cancellable;

/**
 * A background job that can be cancelled.
 */
public interface Job extends Cancellable {
}
