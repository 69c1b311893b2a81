package quic;

import java.util.Objects;

/**
 * Frames order by offset, then by length. endOffset is exclusive: offset 100 with length 20 gives
 * 120.
 */
public record CryptoFrame2(long offset, byte[] data, int length) implements FrameCodec,
        Comparable<CryptoFrame2> {


    @Override
    public FrameType frameType() {
        return FrameType.CryptoFrame;
    }

    public long endOffset() {
        return offset + length;
    }

    @Override
    public int compareTo(CryptoFrame2 event) {
        if (Objects.equals(offset, event.offset)) {
            return Long.compare(length, event.length);
        }
        return Long.compare(offset, event.offset);
    }

}
