/*
 * A PING frame with no fields; only its frame type is reported.
 */
package quic;

/**
 * PING frame.
 */
public record PingFrame() implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.PingFrame;
    }
}
