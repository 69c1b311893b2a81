package quic;

/**
 * Frames that carry stream state; decoded like every other frame.
 */
public interface QuicFrame extends FrameCodec {
}
