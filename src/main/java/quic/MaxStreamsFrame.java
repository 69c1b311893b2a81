/*
 * Immutable frame holding a stream count and a bidirectional flag, typed MaxStreamsFrame.
 */
package quic;

public final record MaxStreamsFrame(long maxStreams, boolean bidirectional) implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.MaxStreamsFrame;
    }
}
