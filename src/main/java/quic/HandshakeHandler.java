/*
 * Handles TLS engine callbacks for a QUIC client connection, turning each into changes on the
 * shared QuicConnection. Received extensions push the peer's transport parameters into the
 * connection. Handshake secrets and handshake completion each derive keys for one packet space and
 * advance the connection's handshake state, throwing when the state does not land where expected.
 * A new session ticket is stored together with a snapshot of the peer's parameters. Both key
 * callbacks throw if the server's cipher has not been chosen yet.
 */
package quic;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.engine.TlsClientEngine;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.UnknownExtension;

/**
 * Turns TLS status callbacks into connection updates: peer parameters, keys, tickets and state.
 */
public final class HandshakeHandler implements TlsStatusEventHandler {
    public final QuicConnection connection;

    public HandshakeHandler(QuicConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void earlySecretsKnown() {}

    @Override
    public final void extensionsReceived(List<Extension> messages) {
        // Only transport-parameter extensions change connection state; ALPN and any other
        // extension leave it untouched.
        for (Extension extension : messages) {
            if (extension instanceof ApplicationLayerProtocolNegotiationExtension) {
                // nothing to do
            } else if (extension instanceof TransportParametersMessage) {
                TransportParams quicTransportParameters = ((TransportParametersMessage) extension).parameters;
                QuicConnection.applyTransportParameters(connection, quicTransportParameters);
            } else if (extension instanceof UnknownExtension) {
                UnknownExtension unknown = (UnknownExtension) extension;
                Arrays.toString(unknown.getData());
            } else {
                extension.toString();
            }
        }
    }

    @Override
    public final void handshakeSecretsKnown() {
        final QuicConnection connection = this.connection;
        TlsClientEngine tlsEngine = connection.tlsEngine;
        CipherSuite suite = tlsEngine.getSelectedCipher();
        // A null cipher means no usable server hello yet, so no keys can be derived and the
        // callback fails instead of advancing state.
        if (suite == null) {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        connection.computeKeys(PacketSpace.Handshake, tlsEngine, suite);
        // The state advances only after the Handshake keys exist; if the updater yields anything
        // but HasHandshakeKeys the callback throws and handshakeStateChanged is not called.
        ConnectionState state = connection.handshakeState.updateAndGet(new HandshakeStateUpdater(1));
        ConnectionState expected = ConnectionState.HasHandshakeKeys;
        if (state != expected) {
            throw new IllegalStateException("Handshake state cannot be set to HasHandshakeKeys");
        }
        connection.handshakeStateChanged(expected);
    }

    @Override
    public final void newSessionTicketReceived(NewSessionTicket ticket) {
        final QuicConnection connection = this.connection;
        AtomicReference reference = connection.sessionTicket;
        // Reads the peer parameters current at ticket time; a null reference here makes the field
        // reads throw NullPointerException, and any earlier ticket in sessionTicket is replaced.
        TransportParams parameters = connection.peerTransportParameters.get();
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
    public final void handshakeFinished() {
        PacketSpace initial = PacketSpace.Initial;
        final QuicConnection connection = this.connection;
        // Initial-space state and both Initial key directions are dropped before App keys are
        // derived, so they are gone even if the cipher check below throws.
        connection.discardSpace(initial);
        connection.initialSendKeys.set(null);
        connection.initialReceiveKeys.set(null);
        TlsClientEngine tlsEngine = connection.tlsEngine;
        CipherSuite suite = tlsEngine.getSelectedCipher();
        if (suite == null) {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        connection.computeKeys(PacketSpace.App, tlsEngine, suite);
        ConnectionState state = connection.handshakeState.updateAndGet(new HandshakeStateUpdater(2));
        ConnectionState expected = ConnectionState.HasAppKeys;
        if (state != expected) {
            throw new IllegalStateException("Handshake state cannot be set to HasAppKeys");
        }
        connection.handshakeStateChanged(expected);
        // Status becomes Connected before the latch opens, so a thread released from
        // connectedLatch sees the new status.
        connection.status.set(ConnectionStatus.Connected);
        connection.connectedLatch.countDown();
    }

    @Override
    public final boolean isEarlyDataAccepted() {
        // Early data is never reported as accepted.
        return false;
    }
}
