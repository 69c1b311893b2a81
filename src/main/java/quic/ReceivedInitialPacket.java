/*
 * Holds a received Initial packet's header, frames, packet number and token; it never reports a
 * key update.
 */
package quic;

public record ReceivedInitialPacket(EncryptedPacket header, FrameCodec[] frames, long packetNumber,
                                        byte[] token) implements Packet {
    @Override
    public PacketKeys getUpdatedKeys() {
        // Always throws, since hasUpdatedKeys returns false; callers must check that first.
        throw new IllegalStateException("VersionNegotiation has no updated keys");
    }

    @Override
    public boolean hasUpdatedKeys() {
        return false;
    }

    @Override
    public long getPacketNumber() {
        return packetNumber;
    }

    @Override
    public FrameCodec[] getFrames() {
        return frames;
    }

    @Override
    public EncryptedPacket getHeader() {
        return header;
    }
}
