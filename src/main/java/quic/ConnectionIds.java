package quic;

/**
 * The ids a connection's packets carry: its own (source) and the peer's (destination).
 */
public final class ConnectionIds {
    private volatile byte[] sourceId;
    private volatile byte[] destinationId;

    public ConnectionIds(byte[] sourceId, byte[] destinationId) {
        this.sourceId = sourceId;
        this.destinationId = destinationId;
    }

    public byte[] getSourceId() {
        return sourceId;
    }

    public byte[] getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(byte[] destinationId) {
        this.destinationId = destinationId;
    }
}
