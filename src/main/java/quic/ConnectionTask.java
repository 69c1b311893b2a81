/*
 * Builds a NEW_CONNECTION_ID frame for a ConnectionIdEntry handed in by CryptoState.issue. It
 * queues the frame on the connection's App send queue with a handler that requeues it, then wakes
 * the sender so it goes out without waiting.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Mode 1 queues NEW_CONNECTION_ID (0x18) for an issued connection id in the App space, again
 * whenever it is lost.
 */
public final class ConnectionTask implements Consumer {
    public final QuicConnection connection;
    public final int mode;

    public ConnectionTask(QuicConnection connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        // The switch has only a default branch, so every mode builds this frame; value must be a
        // ConnectionIdEntry or the cast throws.
        switch (mode) {
            default: {
                final ConnectionIdEntry entry = (ConnectionIdEntry) value;
                // Room for the type byte, two varints of up to 8 bytes each, the id length byte,
                // the id and 16 more bytes; the frame is then copied out at its real length.
                final ByteBuffer buffer = ByteBuffer.allocate(1 + 8 + 8 + 1 + entry.id.length + 16);
                buffer.put((byte) 0x18);
                VarIntCodec.writeInt(entry.sequenceNumber, buffer);
                // Retire Prior To is always written as 0.
                VarIntCodec.writeInt(0, buffer);
                buffer.put((byte) entry.id.length);
                buffer.put(entry.id);
                // Two random 8-byte ids fill the 16-byte stateless reset token field that follows
                // the id.
                buffer.put(CryptoState.newId());
                buffer.put(CryptoState.newId());
                final byte[] frame = new byte[buffer.position()];
                buffer.flip();
                buffer.get(frame);
                connection.sendQueues[PacketSpace.App.ordinal()].push(
                        new CryptoFrame(FrameType.NewConnectionIdFrame, frame),
                        new CryptoStream.Resend(connection.sendQueues[PacketSpace.App.ordinal()]));
                connection.wakeSender();
            }
        }
    }
}
