/*
 * Holds one received CRYPTO frame's bytes at a stream offset, and orders frames by offset and then
 * by length.
 */
package quic;

import java.util.Objects;

public record ReceivedCryptoFrame(long offset, byte[] data, int length) implements FrameCodec,
        Comparable<ReceivedCryptoFrame> {


    @Override
    public FrameType frameType() {
        return FrameType.CryptoFrame;
    }

    public long endOffset() {
        return offset + length;
    }

    @Override
    public int compareTo(ReceivedCryptoFrame other) {
        if (Objects.equals(offset, other.offset)) {
            return Long.compare(length, other.length);
        }
        return Long.compare(offset, other.offset);
    }

}
