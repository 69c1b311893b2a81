package quic;

/**
 * lossTime stays 0 until it is set. Both times are volatile.
 */
public final class SendRecord {
    public final QuicConnection packet;
    public volatile long sentTime;
    public volatile long lossTime;

    public SendRecord(QuicConnection packet, long sentTime) {
        this.packet = packet;
        this.sentTime = sentTime;
        this.lossTime = 0;
    }
}
