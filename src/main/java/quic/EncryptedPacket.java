package quic;

/**
 * A parsed, still protected packet header. packetStart is the offset of the packet's first
 * byte in its datagram (the start of the AAD); token holds an Initial packet's token.
 */
public final class EncryptedPacket {
    public final PacketSpace packetType;
    public final QuicVersion version;
    public final byte flags;
    public final int packetStart;
    public final byte[] destinationId;
    public final byte[] sourceId;
    public final byte[] token;

    public EncryptedPacket(PacketSpace packetType,
     QuicVersion version,
     byte flags,
     int packetStart,
     byte[] destinationId,
     byte[] sourceId,
     byte[] token) {
        this.packetType = packetType;
        this.version = version;
        this.flags = flags;
        this.packetStart = packetStart;
        this.destinationId = destinationId;
        this.sourceId = sourceId;
        this.token = token;
    }
}
