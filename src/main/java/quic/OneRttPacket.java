/*
 * Holds a decoded 1-RTT packet's header, frames, packet number and optional new keys, and exposes
 * them through Packet.
 */
package quic;

/**
 * 1-RTT packet.
 */
public record OneRttPacket(EncryptedPacket header, FrameCodec[] frames, long packetNumber,
                           PacketKeys keys) implements Packet {
    @Override
    public PacketKeys getUpdatedKeys() {
        return keys;
    }

    @Override
    public boolean hasUpdatedKeys() {
        // A non-null keys value is what marks this packet as having performed a key update.
        return keys != null;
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
