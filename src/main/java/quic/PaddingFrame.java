/*
 * Padding frame record holding a length value, typed as PaddingFrame.
 */
package quic;

public final record PaddingFrame(int paddingLength) implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.PaddingFrame;
    }

}
