package quic;

/**
 * One of the connection ids this side issued: its sequence number, the id and its status
 * (ISSUED, USED or RETIRED).
 */
public final class ConnectionIdEntry {
    public static final int ISSUED = 2;
    public static final int USED = 1;
    public static final int RETIRED = 4;

    public final int sequenceNumber;
    public final byte[] id;
    public volatile int status;

    public ConnectionIdEntry(int sequenceNumber, byte[] id, int status) {
        this.sequenceNumber = sequenceNumber;
        this.id = id;
        this.status = status;
    }
}
