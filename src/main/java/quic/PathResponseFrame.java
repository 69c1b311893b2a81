/*
 * Holds the payload bytes of a PATH_RESPONSE frame and reports its frame type.
 */
package quic;

/**
 * PATH_RESPONSE frame.
 */
public record PathResponseFrame(byte[] data) implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.PathResponseFrame;
    }
}
