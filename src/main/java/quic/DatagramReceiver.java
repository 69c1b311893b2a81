/*
 * Adapts a Consumer callback to a PacketHandler. In mode 0 each accepted object is a received
 * DatagramPacket: it is wrapped as a buffer and passed to processDatagram with the current
 * wall-clock time, and any exception from that is reported through onError. In any other mode the
 * object is cast to a Throwable and sent straight to onError.
 */
package quic;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Forwards received datagrams or errors to a {@link PacketHandler}.
 */
public final class DatagramReceiver implements Consumer {
    // 0: the accepted object is a received datagram; otherwise it is an error
    public int mode;
    public final PacketHandler connection;

    public DatagramReceiver(final PacketHandler connection) {
        this(connection, 0);
    }

    public DatagramReceiver(final PacketHandler connection, final int mode) {
        this.mode = mode;
        this.connection = connection;
    }

    /**
     * Picks error mode whatever the argument is, so the overload alone selects the mode.
     */
    public DatagramReceiver(final PacketHandler connection, final Object ignored) {
        this(connection, 1);
    }

    @Override
    public void accept(final Object o) {
        switch (mode) {
            case 0: {
                final DatagramPacket packet = (DatagramPacket) o;
                try {
                    // The view stops at getLength, so bytes in the backing array past the received
                    // length are never parsed.
                    final ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    connection.processDatagram(System.currentTimeMillis(), buffer);
                } catch (final Exception throwable) {
                    connection.onError(throwable);
                }
                return;
            }
            default:
                connection.onError((Throwable) o);
        }
    }
}
