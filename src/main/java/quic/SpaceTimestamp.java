package quic;

/**
 * Pairs a packet space with a timestamp and has no behaviour.
 */
public final record SpaceTimestamp(PacketSpace packetType, long timestamp) {
}
