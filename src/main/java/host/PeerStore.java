package host;

/**
 * Returned by RelayHost.getPeerStore; the program calls no member of it.
 */
public interface PeerStore {
}
