package quic2;

import quic.QuicConnection;

/**
 * What a protocol handler sees of a stream: its connection, and output it writes.
 */
public abstract class Stream {
    public final QuicConnection connection;

    protected Stream(QuicConnection connection) {
        this.connection = connection;
    }

    public abstract void writeOutput(byte[] data, boolean fin);
}
