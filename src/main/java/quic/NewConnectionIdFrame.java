/*
 * Frame record holding a sequence number, a retire-prior-to value, a connection id and a stateless
 * reset token, typed NewConnectionIdFrame.
 */
package quic;

public final record NewConnectionIdFrame(int sequenceNumber,
                                  int retirePriorTo,
                                  byte[] connectionId,
                                  byte[] statelessResetToken) implements FrameCodec
{
    @Override
    public FrameType frameType() {
        return FrameType.NewConnectionIdFrame;
    }
}
