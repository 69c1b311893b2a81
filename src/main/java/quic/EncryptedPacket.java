package quic;

/**
 * A parsed, still protected packet header. packetNumberLength is the offset of the packet's first
 * byte in its datagram (the start of the AAD); authTag holds an Initial packet's token.
 */
public final class EncryptedPacket {
    public final PacketSpace packetType;
    public final QuicVersion version;
    public final byte flags;
    public final int packetNumberLength;
    public final byte[] destinationId;
    public final byte[] sourceId;
    public final byte[] authTag;

    public EncryptedPacket(PacketSpace packetType,
     QuicVersion version,
     byte flags,
     int packetNumberLength,
     byte[] destinationId,
     byte[] sourceId,
     byte[] authTag) {
        this.packetType = packetType;
        this.version = version;
        this.flags = flags;
        this.packetNumberLength = packetNumberLength;
        this.destinationId = destinationId;
        this.sourceId = sourceId;
        this.authTag = authTag;
    }
}
