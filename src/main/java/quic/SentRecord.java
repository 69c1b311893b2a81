package quic;

import java.util.function.Consumer;

/**
 * A sent packet awaiting acknowledgement; size is its size in bytes, the window growth an ack
 * brings.
 */
public final class SentRecord {
    public final QuicPayload packet;
    public final long sentTime;
    public final int size;
    public final Consumer onLost;
    public volatile boolean acked;
    public volatile boolean lost;

    public SentRecord(QuicPayload packet, long sentTime, int size, Consumer onLost) {
        this.packet = packet;
        this.sentTime = sentTime;
        this.size = size;
        this.onLost = onLost;
    }
}
