package host;

/**
 * Returned by RelayHost.getNetworkInfo; the program calls no member of it.
 */
public interface NetworkInfo {
}
