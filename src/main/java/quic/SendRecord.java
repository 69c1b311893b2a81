package quic;

/**
 * The stream's send flow control: limit is the peer's limit for the stream, credited the offset up
 * to which connection credit was taken (0 until it is set). Both are volatile.
 */
public final class SendRecord {
    public final QuicConnection connection;
    public volatile long limit;
    public volatile long credited;

    public SendRecord(QuicConnection connection, long limit) {
        this.connection = connection;
        this.limit = limit;
        this.credited = 0;
    }
}
