package target;

import wrapper.Endpoint;

/**
 * An endpoint that a ModeWrapper is built around.
 */
public interface Target extends Endpoint {
}
