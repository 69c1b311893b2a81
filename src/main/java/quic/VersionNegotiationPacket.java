/*
 * Immutable Packet holding a header, decoded frames and a packet number, all returned as given. It
 * never reports updated keys, and asking for them throws IllegalStateException.
 */
package quic;

public final record VersionNegotiationPacket(EncryptedPacket header, FrameCodec[] frames,
                                             long packetNumber) implements Packet {
    @Override
    public boolean hasUpdatedKeys() {
        return false;
    }

    @Override
    public PacketKeys getUpdatedKeys() {
        throw new IllegalStateException("VersionNegotiation has no updated keys");
    }

    @Override
    public long getPacketNumber() {
        return packetNumber;
    }

    @Override
    public FrameCodec[] getFrames() {
        // The record's own array is returned, not a copy, so changing its elements changes this
        // packet's frames.
        return frames;
    }

    @Override
    public EncryptedPacket getHeader() {
        return header;
    }
}
