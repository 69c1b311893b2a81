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
    public final PacketHandler owner;

    public DatagramReceiver(final PacketHandler packetHandler) {
        this(packetHandler, 0);
    }

    public DatagramReceiver(final PacketHandler packetHandler, final int mode) {
        this.mode = mode;
        owner = packetHandler;
    }

    public DatagramReceiver(final PacketHandler packetHandler, final Object ignored) {
        this(packetHandler, 1);
    }

    @Override
    public void accept(final Object o) {
        switch (mode) {
            case 0: {
                final DatagramPacket packet = (DatagramPacket) o;
                try {
                    final ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    owner.processDatagram(System.currentTimeMillis(), buffer);
                } catch (final Exception throwable) {
                    owner.onError(throwable);
                }
                return;
            }
            default:
                owner.onError((Throwable) o);
        }
    }
}
