package quic;

/**
 * PATH_RESPONSE frame.
 */
public record PathResponseFrame(byte[] data) implements FrameCodec {
    @Override
    public FrameType getFrameType() {
        return FrameType.PathResponseFrame;
    }
}
