/*
 * Builds the outgoing frame for one Stream, with the argument to apply ignored. Kind 1 serializes
 * a RESET_STREAM frame from the stream's id, error code and final size. Every other kind hands the
 * stream to Stream.buildFrame.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.function.Function;

public final class FrameEncoder implements Function {
    public final int kind;
    public final Stream source;

    public FrameEncoder(final Stream source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object apply(final Object t) {
        switch(kind) {
            case 1: {
                // RESET_STREAM frame: type byte, stream id, error code, final size
                final Stream stream = source;
                final int streamId = stream.streamId;
                final long errorCode = stream.errorCode;
                final long finalSize = stream.finalSize;
                // The buffer size is summed step by step as one type byte plus the encoded length
                // of each of the three varints, so it holds exactly what the four writes below put
                // into it.
                final int idSize = VarIntCodec.encodedLength(streamId) + 1;
                final int codeSize = VarIntCodec.encodedLength(errorCode) + idSize;
                final ByteBuffer buffer = ByteBuffer.allocate(VarIntCodec.encodedLength(finalSize) + codeSize);
                buffer.put((byte) 4);
                VarIntCodec.writeInt(streamId, buffer);
                VarIntCodec.writeLong(errorCode, buffer);
                VarIntCodec.writeLong(finalSize, buffer);
                return new CryptoFrame(FrameType.ResetStreamFrame, buffer.array());
            }
            default:
                return Stream.buildFrame(source);
        }
    }
}
