/*
 * Holds the stream id, application error code and final size.
 */
package quic;

public record ResetStreamFrame(int streamId, long errorCode, long finalSize) implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.ResetStreamFrame;
    }
}
