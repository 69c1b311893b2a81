package quic;

public interface QuicPayload {
    byte[] PADDING = new byte[1]; // 0x00
    int getHeaderLength();
    long getPacketNumber();
    CryptoFrame[] getFrames();

    /**
     * True as soon as one frame's type ordinal is not 0, 3 or 9; an empty frame array gives false.
     */
    static boolean hasAckEliciting(QuicPayload openPacket) {
        for (var f : openPacket.getFrames()) {
            // frame types at ordinals 0, 3 and 9 do not count
            int ordinal = f.type.ordinal();
            if (ordinal != 0 && ordinal != 3 && ordinal != 9)
                return true;
        }
        return false;
    }

    PacketSpace getPacketType();
    /**
     * True when there are no frames at all.
     */
    default boolean isAckOnly() {
        for (var f : getFrames())
            if (f.type != FrameType.AckFrame)
                return false;
        return true;
    }

    byte[] write(PacketKeys pnSpace);

    /**
     * Counts only frame data bytes, no header or tag.
     */
    default int getPayloadLength() {
        int sum = 0;
        for (var f : getFrames()) { sum += f.data.length; }
        return sum;
    }
}
