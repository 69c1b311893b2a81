package quic;

/**
 * A received ACK: ranges holds (largest, smallest) pairs of acknowledged packet numbers; ackDelay
 * is in milliseconds.
 */
public record AckRangesFrame(long[] ranges, long largestAcknowledged, int ackDelay) implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.AckFrame;
    }
}
