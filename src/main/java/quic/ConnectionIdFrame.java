/*
 * Names an issued connection id the peer asks to retire, by its sequence number alone.
 */
package quic;

/**
 * RETIRE_CONNECTION_ID (0x19).
 */
public record ConnectionIdFrame(int sequenceNumber) implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.RetireConnectionIdFrame;
    }
}
