package wrapper;

/**
 * What a ModeWrapper wraps.
 */
public interface Endpoint {
}
