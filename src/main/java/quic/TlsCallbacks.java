/*
 * The TLS engine drives a server connection through these callbacks. Each outgoing handshake
 * message is appended to the crypto stream of the space whose keys protect it: ServerHello in
 * Initial, the encrypted flight in Handshake and session tickets in App. extensionsReceived
 * applies the peer's parameters and adds ours and the protocol to the handshake, so they can go
 * out in the server's extensions. handshakeSecretsKnown and handshakeFinished install keys before
 * they change the state, so a state change is never seen without the keys behind it.
 */
package quic;

import java.util.List;

import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.engine.ServerMessageSender;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.EncryptedExtensions;
import tech.kwik.agent15.handshake.FinishedMessage;
import tech.kwik.agent15.handshake.NewSessionTicketMessage;
import tech.kwik.agent15.handshake.ServerHello;

/**
 * The server's TLS callbacks: handshake messages go into the crypto stream of their space, the
 * client's transport parameters are applied and ours answered, keys are installed as the secrets
 * become known, and a finished handshake is confirmed with HANDSHAKE_DONE.
 */
public final class TlsCallbacks implements ServerMessageSender, TlsStatusEventHandler {
    public final ServerConnection connection;

    public TlsCallbacks(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * Every outgoing message passes through here, and waking the sender lets it pick up the newly
     * queued crypto data.
     */
    private void write(PacketSpace space, byte[] message) {
        connection.cryptoStreams[space.ordinal()].write(message);
        connection.wakeSender();
    }

    @Override
    public void send(ServerHello message) {
        write(PacketSpace.Initial, message.getBytes());
    }

    @Override
    public void send(EncryptedExtensions message) {
        // EncryptedExtensions is written first, so the certificate request follows it in the same
        // Handshake crypto stream.
        write(PacketSpace.Handshake, message.getBytes());
        // libp2p authenticates the client too
        write(PacketSpace.Handshake, connection.handshake.requestCertificate().getBytes());
    }

    @Override
    public void send(CertificateMessage message) {
        write(PacketSpace.Handshake, message.getBytes());
    }

    @Override
    public void send(CertificateVerifyMessage message) {
        write(PacketSpace.Handshake, message.getBytes());
    }

    @Override
    public void send(FinishedMessage message) {
        write(PacketSpace.Handshake, message.getBytes());
    }

    @Override
    public void send(NewSessionTicketMessage message) {
        // NewSessionTicket is sent after the handshake, so it goes in the App space.
        write(PacketSpace.App, message.getBytes());
    }

    /**
     * isEarlyDataAccepted returns false, so nothing is derived here.
     */
    @Override
    public void earlySecretsKnown() {
    }

    @Override
    public void handshakeSecretsKnown() {
        // Handshake keys come from the cipher that TLS selected, and they are installed before the
        // state becomes Handshaking.
        connection.computeKeys(PacketSpace.Handshake, connection.handshake,
                connection.handshake.getSelectedCipher());
        connection.handshakeState.updateAndGet(new HandshakeStateUpdater(1));
        connection.updateState(ConnectionState.Handshaking);
    }

    @Override
    public void handshakeFinished() {
        // App keys are installed and peerId is set before status becomes Connected and
        // connectedLatch is released, so waiters see a usable connection.
        connection.computeKeys(PacketSpace.App, connection.handshake, connection.handshake.getSelectedCipher());
        connection.handshakeState.updateAndGet(new HandshakeStateUpdater(2));
        connection.peerId = connection.handshake.remotePeerId;
        connection.updateState(ConnectionState.Confirmed);
        connection.status.set(ConnectionStatus.Connected);
        // HANDSHAKE_DONE has no body, so the frame is just its type byte, 0x1e.
        connection.sendQueues[PacketSpace.App.ordinal()].push(
                new CryptoFrame(FrameType.HandshakeDoneFrame, new byte[]{0x1e}),
                new CryptoStream.Resend(connection.sendQueues[PacketSpace.App.ordinal()]));
        connection.connectedLatch.countDown();
        connection.wakeSender();
    }

    /**
     * Tickets the peer sends are ignored.
     */
    @Override
    public void newSessionTicketReceived(NewSessionTicket ticket) {
    }

    @Override
    public void extensionsReceived(List<Extension> extensions) {
        // Only TransportParametersMessage extensions are applied, and every other extension is
        // skipped.
        for (Extension extension : extensions) {
            if (extension instanceof TransportParametersMessage) {
                QuicConnection.applyTransportParameters(connection,
                        ((TransportParametersMessage) extension).parameters);
            }
        }
        // Our parameters echo the connection ids: the client's original destination id and our own
        // source id, which the peer compares with the ids in the packets it saw.
        final TransportParams own = connection.localParameters;
        own.originalDestinationConnectionId = connection.idState.originalDestinationId;
        own.initialSourceConnectionId = connection.idState.connectionId;
        connection.handshake.addServerExtensions(
                new TransportParametersMessage(connection.version, own, EndpointRole.Server));
        // The ALPN protocol selected is the connection's description.
        connection.handshake.setSelectedApplicationLayerProtocol(connection.getDescription());
    }

    @Override
    public boolean isEarlyDataAccepted() {
        // No 0-RTT: early data is refused.
        return false;
    }
}
