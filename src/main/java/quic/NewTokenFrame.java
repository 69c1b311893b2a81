/*
 * Decoded NEW_TOKEN frame carrying the token bytes read from a packet.
 */
package quic;

public final record NewTokenFrame(byte[] token) implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.NewTokenFrame;
    }

}
