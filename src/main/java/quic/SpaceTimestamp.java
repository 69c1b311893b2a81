package quic;

/**
 * Immutable pair of a packet space and a long timestamp, with no behavior.
 */
public final class SpaceTimestamp {
    public final PacketSpace packetType;
    public final long timestamp;

    public SpaceTimestamp(PacketSpace packetType, long timestamp) {
        this.packetType = packetType;
        this.timestamp = timestamp;
    }
}
