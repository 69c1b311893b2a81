package quic;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import queues.QueuePair;

/**
 * The connection-id bookkeeping of a connection (RFC 9000, section 5.1): originalDestinationId is
 * the first destination id the client chose, connectionId the 8-byte id this side issued
 * (sequence 0), destinationId the peer's id. Ids the peer retires leave the endpoint's table and are replaced.
 */
public final class CryptoState {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final byte[] originalDestinationId;
    public final byte[] connectionId;
    public volatile byte[] destinationId;
    public final ConnectionIds connectionIds;
    public final StreamRegistry issued = new StreamRegistry();
    public final List<NewConnectionIdFrame> peerIds = new CopyOnWriteArrayList<>();
    public final ConnectionListener listener;
    public final QueuePair queue;
    public final ConnectionTask task;

    public CryptoState(byte[] originalDestinationId, byte[] destinationId, ConnectionListener listener, QueuePair queue,
                       ConnectionTask task) {
        this.originalDestinationId = originalDestinationId;
        this.destinationId = destinationId;
        this.listener = listener;
        this.queue = queue;
        this.task = task;
        this.connectionId = newId();
        issued.entries.add(new ConnectionIdEntry(0, connectionId, ConnectionIdEntry.USED));
        this.connectionIds = new ConnectionIds(connectionId, destinationId);
    }

    public static byte[] newId() {
        final byte[] id = new byte[8];
        RANDOM.nextBytes(id);
        return id;
    }

    /**
     * The peer sent to one of our ids: mark it used.
     */
    public void markUsed(byte[] id) {
        final ConnectionIdEntry entry = issued.find(id);
        if (entry != null && entry.status == ConnectionIdEntry.ISSUED) {
            entry.status = ConnectionIdEntry.USED;
        }
    }

    public void addPeerId(NewConnectionIdFrame frame) {
        peerIds.add(frame);
    }

    /**
     * RETIRE_CONNECTION_ID: the id leaves the endpoint's table and a new one is issued, unless it
     * is the id the frame arrived on.
     */
    public void retire(ConnectionIdFrame frame, byte[] arrivedOn) {
        for (ConnectionIdEntry entry : issued.entries) {
            if (entry.sequenceNumber == frame.sequenceNumber() && entry.status != ConnectionIdEntry.RETIRED
                    && !java.util.Arrays.equals(entry.id, arrivedOn)) {
                entry.status = ConnectionIdEntry.RETIRED;
                if (listener != null) {
                    listener.removeConnectionId(entry.id);
                }
                issue();
            }
        }
    }

    /**
     * A new id for the peer, registered with the endpoint and sent in NEW_CONNECTION_ID.
     */
    public void issue() {
        final ConnectionIdEntry entry = new ConnectionIdEntry(issued.entries.size(), newId(),
                ConnectionIdEntry.ISSUED);
        issued.entries.add(entry);
        if (listener != null) {
            listener.addConnectionId(connectionId, entry.id);
        }
        task.accept(entry);
    }
}
