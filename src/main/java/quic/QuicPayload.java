package quic;

public interface QuicPayload {
    byte[] EMPTY_TOKEN_LENGTH = new byte[1]; // 0x00
    int getHeaderLength();
    long getPacketNumber();
    CryptoFrame[] getFrames();

    /**
     * True as soon as one frame's type is not ACK, PADDING or CONNECTION_CLOSE; an empty frame array
     * gives false.
     */
    static boolean hasAckEliciting(QuicPayload packet) {
        for (var f : packet.getFrames()) {
            // ACK, PADDING and CONNECTION_CLOSE frames do not count
            int ordinal = f.type.ordinal();
            if (ordinal != FrameType.AckFrame.ordinal() && ordinal != FrameType.PaddingFrame.ordinal()
                    && ordinal != FrameType.ConnectionCloseFrame.ordinal())
                return true;
        }
        return false;
    }

    PacketSpace getPacketType();
    /**
     * True when every frame is an ACK frame, or there are none.
     */
    default boolean isAckOnly() {
        for (var f : getFrames())
            if (f.type != FrameType.AckFrame)
                return false;
        return true;
    }

    byte[] write(PacketKeys keys);

    /**
     * Counts only frame data bytes, no header or tag.
     */
    default int getPayloadLength() {
        int sum = 0;
        for (var f : getFrames()) { sum += f.data.length; }
        return sum;
    }
}
