package host;

/**
 * Returned by RelayHost.getResponse; the program calls no member of it.
 */
public interface Response {
}
