/*
 * Carries one frame's bytes from the code that builds it to the send queues, or stream data to a
 * handler. The static factories encode common frames with their type byte first. Each buffer is
 * sized to the exact frame length, so data holds the whole frame with nothing after it.
 */
package quic;

import java.nio.ByteBuffer;

/**
 * An encoded frame ready to be sent (type and bytes, the type byte included), or data a stream
 * delivers to its handler (stream, data, fin, reset).
 */
public final class CryptoFrame {
    /**
     * A PING frame is the single type byte 0x01, and this one shared instance is reused.
     */
    public static final CryptoFrame PING = new CryptoFrame(FrameType.PingFrame, new byte[]{0x01});

    public final FrameType type;
    public final byte[] data;
    public final Stream stream;
    public final boolean fin;
    public final boolean reset;

    public CryptoFrame(FrameType type, byte[] data) {
        this.type = type;
        this.data = data;
        this.stream = null;
        this.fin = false;
        this.reset = false;
    }

    public CryptoFrame(Stream stream, byte[] data, boolean fin, boolean reset) {
        this.type = FrameType.StreamFrame;
        this.data = data;
        this.stream = stream;
        this.fin = fin;
        this.reset = reset;
    }

    /**
     * PADDING bytes are zeros, so this gives length bytes of padding.
     */
    public static CryptoFrame padding(int length) {
        return new CryptoFrame(FrameType.PaddingFrame, new byte[length]);
    }

    /**
     * MAX_STREAMS (0x12 bidirectional, 0x13 unidirectional).
     */
    public static CryptoFrame maxStreamsFrame(long count, boolean bidi) {
        // Sized from encodedLength so that array() returns the frame with no unused bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + VarIntCodec.encodedLength(count));
        buffer.put((byte) (bidi ? 0x12 : 0x13));
        VarIntCodec.writeLong(count, buffer);
        return new CryptoFrame(FrameType.MaxStreamsFrame, buffer.array());
    }

    /**
     * MAX_STREAM_DATA (0x11) for a stream.
     */
    public static CryptoFrame maxStreamDataFrame(int streamId, long maxData) {
        final ByteBuffer buffer = ByteBuffer.allocate(1 + VarIntCodec.encodedLength(streamId)
                + VarIntCodec.encodedLength(maxData));
        buffer.put((byte) 0x11);
        VarIntCodec.writeInt(streamId, buffer);
        VarIntCodec.writeLong(maxData, buffer);
        return new CryptoFrame(FrameType.MaxStreamDataFrame, buffer.array());
    }

    /**
     * CRYPTO (0x06) with its offset.
     */
    public static CryptoFrame crypto(long offset, byte[] bytes) {
        // Layout: type 0x06, then the offset varint, the length varint and the bytes; CryptoStream
        // passes its running writeOffset as the offset.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + VarIntCodec.encodedLength(offset)
                + VarIntCodec.encodedLength(bytes.length) + bytes.length);
        buffer.put((byte) 0x06);
        VarIntCodec.writeLong(offset, buffer);
        VarIntCodec.writeInt(bytes.length, buffer);
        buffer.put(bytes);
        return new CryptoFrame(FrameType.CryptoFrame, buffer.array());
    }

    @Override
    public String toString() {
        return "CryptoFrame[" + type + ", " + data.length + "]";
    }
}
