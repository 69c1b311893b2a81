/*
 * Builds a STREAM_DATA_BLOCKED frame that carries the stream's current send limit.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * Mode 2 builds STREAM_DATA_BLOCKED (0x15) at the stream's current limit.
 */
public final class StreamCallback implements Function<Integer, CryptoFrame> {
    public final Stream stream;
    public final int mode;

    public StreamCallback(Stream stream, int mode) {
        this.stream = stream;
        this.mode = mode;
    }

    @Override
    public CryptoFrame apply(Integer room) {
        // With only a default branch, every mode yields this same frame, and room is never read.
        switch (mode) {
            default: {
                final long limit = stream.sendRecord.limit;
                // The buffer size is exact: one type byte plus the two varint lengths, with a
                // negative limit sent as 0. For example, stream 4 with limit 1000 gives 1 + 1 + 2
                // = 4 bytes.
                final ByteBuffer buffer = ByteBuffer.allocate(1 + VarIntCodec.encodedLength(stream.streamId)
                        + VarIntCodec.encodedLength(Math.max(limit, 0)));
                buffer.put((byte) 0x15);
                VarIntCodec.writeInt(stream.streamId, buffer);
                VarIntCodec.writeLong(Math.max(limit, 0), buffer);
                return new CryptoFrame(FrameType.StreamDataBlockedFrame, buffer.array());
            }
        }
    }
}
