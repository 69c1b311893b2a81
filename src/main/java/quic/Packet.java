package quic;

/**
 * Common interface for QUIC packets.
 */
public interface Packet {
    /**
     * Returns the updated PacketKeys if this packet performed a key update.
     *
     * @return The packet keys.
     */
    PacketKeys getUpdatedKeys();

    /**
     * Check if this packet performed a key update.
     *
     * @return True if this packet performed a key update.
     */
    boolean hasUpdatedKeys();

    /**
     * The packet number of this packet.
     *
     * @return The packet number of this packet.
     */
    long getPacketNumber();

    /**
     * The frame encoders/decoders for this packet.
     *
     * @return The frame handlers for this packet.
     */
    FrameCodec[] getFrames();

    /**
     * The space comes from the header's packetType, so getHeader must not return null when this
     * method is used.
     */
    default PacketSpace getSpace() {
        return getHeader().packetType;
    }

    /**
     * Packet header for this packet.
     *
     * @return The packet header.
     */
    EncryptedPacket getHeader();
}
