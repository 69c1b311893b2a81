package quic;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection ids this side issued, in order of their sequence numbers.
 */
public final class StreamRegistry {
    // at most this many ids of ours are active at once
    public static final int LIMIT = 2;

    public final CopyOnWriteArrayList<ConnectionIdEntry> streams = new CopyOnWriteArrayList<>();

    public ConnectionIdEntry find(byte[] token) {
        for (ConnectionIdEntry entry : streams) {
            if (java.util.Arrays.equals(entry.token, token)) {
                return entry;
            }
        }
        return null;
    }
}
