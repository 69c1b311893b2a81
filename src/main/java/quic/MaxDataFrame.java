/*
 * Immutable frame holding one long maxData value, typed as MaxDataFrame.
 */
package quic;

public final record MaxDataFrame(long maxData) implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.MaxDataFrame;
    }
}
