package quic;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection ids this side issued, in order of their sequence numbers.
 */
public final class StreamRegistry {
    // at most this many ids of ours are active at once
    public static final int LIMIT = 2;

    public final CopyOnWriteArrayList<ConnectionIdEntry> entries = new CopyOnWriteArrayList<>();

    public ConnectionIdEntry find(byte[] id) {
        for (ConnectionIdEntry entry : entries) {
            if (java.util.Arrays.equals(entry.id, id)) {
                return entry;
            }
        }
        return null;
    }
}
