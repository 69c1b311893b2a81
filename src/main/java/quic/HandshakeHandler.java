package quic;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns b6 callbacks into connection updates: peer parameters, keys, tickets and state.
 */
public final class HandshakeHandler implements b6.f1_2 {
    public final QuicConnection connection;

    public HandshakeHandler(QuicConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void a() {}

    @Override
    public final void b(b6.w_2[] messages) {
        for (b6.w_2 m : messages) {
            if (m instanceof b6.s_2) {
                // nothing to do
            } else if (m instanceof TransportParametersMessage) {
                TransportParameters quicTransportParameters = ((TransportParametersMessage) m).parameters;
                // Parameters are applied as each message is reached, in array order.
                QuicConnection.applyTransportParameters(connection, quicTransportParameters);
            } else if (m instanceof b6.b_2) {
                b6.b_2 c = (b6.b_2) m;
                Arrays.toString(c.g);
            } else {
                m.toString();
            }
        }
    }

    @Override
    public final void c() {
        final QuicConnection connection = this.connection;
        b6.w0_2 serverHello = connection.serverHello;
        b6.i_2 suite = serverHello.l;
        // Fails before any key is derived when the hello has no suite yet.
        if (suite == null) {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        connection.computeKeys(PacketSpace.Handshake, serverHello, suite);
        ConnectionState state = (ConnectionState) connection.handshakeState.updateAndGet(new HandshakeStateUpdater(1));
        ConnectionState expected = ConnectionState.HasHandshakeKeys;
        // Keys are already computed if this throws; listeners hear of the change only after the
        // check.
        if (state != expected) {
            throw new IllegalStateException("Handshake state cannot be set to HasHandshakeKeys");
        }
        connection.handshakeStateChanged(expected);
    }

    @Override
    public final void d(b6.i0_2 ticket) {
        final QuicConnection connection = this.connection;
        AtomicReference reference = connection.sentPacketInfo;
        // Peer parameters must already be stored; a null here throws on the first field read.
        TransportParameters parameters = (TransportParameters) connection.peerTransportParameters.get();
        // Replaces any earlier entry with the ticket plus the peer limits read now.
        reference.set(new SentPacketInfo(ticket,
                parameters.initialMaxData,
                parameters.initialMaxStreamDataBidiLocal,
                parameters.initialMaxStreamDataBidiRemote,
                parameters.initialMaxStreamDataUni,
                parameters.initialMaxStreamsBidi,
                parameters.initialMaxStreamsUni,
                parameters.activeConnectionIdLimit,
                parameters.maxUdpPayloadSize,
                parameters.maxDatagramFrameSize,
                parameters.disableActiveMigration));
    }

    @Override
    public final void e() {
        PacketSpace initial = PacketSpace.Initial;
        final QuicConnection connection = this.connection;
        // Initial space and keys go first, and stay dropped even if the checks below throw.
        connection.discardSpace(initial);
        connection.initialSendKeys.set(null);
        connection.initialReceiveKeys.set(null);
        b6.w0_2 serverHello = connection.serverHello;
        b6.i_2 suite = serverHello.l;
        if (suite == null) {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        connection.computeKeys(PacketSpace.App, serverHello, suite);
        ConnectionState state = (ConnectionState) connection.handshakeState.updateAndGet(new HandshakeStateUpdater(2));
        ConnectionState expected = ConnectionState.HasAppKeys;
        if (state != expected) {
            throw new IllegalStateException("Handshake state cannot be set to HasAppKeys");
        }
        connection.handshakeStateChanged(expected);
        // Status is set before the latch opens, so threads released from connectedLatch see
        // Connected.
        connection.status.set(ConnectionStatus.Connected);
        connection.connectedLatch.countDown();
    }
}
