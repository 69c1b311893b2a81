/*
 * Path challenge frame holding its data; the decoder always supplies eight bytes.
 */
package quic;

public final record PathChallengeFrame(byte[] data) implements FrameCodec {

    @Override
    public FrameType frameType() {
        return FrameType.PathChallengeFrame;
    }

}
