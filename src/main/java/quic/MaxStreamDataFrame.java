/*
 * Immutable frame pairing a stream id with a maxData limit, typed MaxStreamDataFrame.
 */
package quic;

public final record MaxStreamDataFrame(int streamId, long maxData) implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.MaxStreamDataFrame;
    }
}
