package quic;

/**
 * What a protocol handler sees of a stream: its connection, and output it writes.
 */
public abstract class AbstractStream {
    public final QuicConnection connection;

    protected AbstractStream(QuicConnection connection) {
        this.connection = connection;
    }

    public abstract void writeOutput(byte[] data, boolean fin);
}
