package quic;

/**
 * PING frame.
 */
public record PingFrame() implements FrameCodec {

    @Override
    public FrameType getFrameType() {
        return FrameType.PingFrame;
    }
}
