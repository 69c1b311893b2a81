package quic;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;

import app.elnedor.Multihash;
import errors.ErrorCode;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.engine.CertificateWithPrivateKey;
import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.ClientHello;
import tech.kwik.agent15.handshake.FinishedMessage;

/**
 * The client side of a connection: its own receive loop on the socket, or, on an endpoint's socket,
 * that endpoint's loop routing by our ids; the TLS client engine that checks the server's
 * certificate against the expected peer id and presents ours.
 */
public final class PacketHandler extends QuicConnection implements ClientMessageSender, DatagramHandler {
    public final String sni;
    public final Multihash peerId;
    public final CryptoState idState;
    public final ReceiverLoop socketLoop;
    public final ClientHandshake handshake;
    public final CountDownLatch handshakeDone;
    // time of the last acknowledgement the application saw, and whether a flush is pending
    public final AtomicLong lastAckTime = new AtomicLong(0);
    public final AtomicBoolean flushPending = new AtomicBoolean(false);
    private volatile boolean serverIdKnown = false;

    public PacketHandler(String sni, Multihash peerId, InetSocketAddress address, int initialRtt,
                         List<CipherSuite> suites, X509TrustManager trustManager,
                         X509Certificate certificate, PrivateKey privateKey, DatagramSocket socket,
                         ErrorCode close, Function streamHandler) {
        super(QuicVersion.V1, EndpointRole.Client, 786432L, initialRtt, streamHandler, close, socket, address);
        this.sni = sni;
        this.peerId = peerId;
        this.handshakeDone = connectedLatch;
        final byte[] originalId = CryptoState.newId();
        idState = new CryptoState(originalId, originalId, QuicEndpoint.ENDPOINTS.get(socket), sendQueues[2], new ConnectionTask(this, 1));
        deriveInitialKeys(originalId);

        handshake = new ClientHandshake(this, new HandshakeHandler(this));
        tlsEngine = handshake;
        handshake.setServerName(sni);
        handshake.addSupportedCiphers(suites);
        handshake.setTrustManager(trustManager);
        // libp2p certificates name no host; the trust manager checks the peer id instead
        handshake.setHostnameVerifier((hostname, serverCertificate) -> true);
        handshake.setClientCertificateCallback(authorities -> new CertificateWithPrivateKey(certificate, privateKey));
        handshake.add(new ApplicationLayerProtocolNegotiationExtension("libp2p"));
        localParameters.initialSourceConnectionId = idState.connectionId;
        handshake.add(new TransportParametersMessage(version, localParameters, EndpointRole.Client));
        register(handshake);

        socketLoop = new ReceiverLoop(socket, new DatagramReceiver(this), new DatagramReceiver(this, null));
    }

    @Override
    public void send(ClientHello message) {
        cryptoStreams[PacketSpace.Initial.ordinal()].write(message.getBytes());
        wakeSender();
    }

    @Override
    public void send(FinishedMessage message) {
        cryptoStreams[PacketSpace.Handshake.ordinal()].write(message.getBytes());
        wakeSender();
    }

    @Override
    public void send(CertificateMessage message) {
        cryptoStreams[PacketSpace.Handshake.ordinal()].write(message.getBytes());
        wakeSender();
    }

    @Override
    public void send(CertificateVerifyMessage message) {
        cryptoStreams[PacketSpace.Handshake.ordinal()].write(message.getBytes());
        wakeSender();
    }

    /**
     * A socket or sender failure ends the connection.
     */
    @Override
    public void onError(Throwable throwable) {
        onClose();
    }

    @Override
    public byte[] getSourceId() {
        return idState.connectionIds.getSourceId();
    }

    @Override
    public byte[] getDestinationId() {
        return currentDestinationId();
    }

    @Override
    public String getDescription() {
        return sni;
    }

    /**
     * HANDSHAKE_DONE confirms the handshake; the Handshake keys are dropped.
     */
    @Override
    public void onHandshakeDone() {
        if (!isDiscarded(PacketSpace.Handshake)) {
            discardSpace(PacketSpace.Handshake);
        }
        updateState(ConnectionState.Confirmed);
    }

    /**
     * The server's first packet carries the id it chose; later packets go to it.
     */
    @Override
    public void recordPacket(long time, Packet packet) {
        if (!serverIdKnown && packet.getSpace() != PacketSpace.App) {
            serverIdKnown = true;
            setDestinationId(packet.getHeader().sourceId);
            idState.connectionIds.setDestinationId(packet.getHeader().sourceId);
        }
        processFrames(time, packet);
    }

    @Override
    public void onNewConnectionId(NewConnectionIdFrame frame) {
        idState.addPeerId(frame);
    }

    @Override
    public void onRetireConnectionId(ConnectionIdFrame frame, Packet packet) {
        idState.retire(frame, packet.getHeader().destinationId);
    }

    /**
     * The peer id the server's certificate proved; the trust manager accepts no other.
     */
    @Override
    public Multihash getPeerId() {
        return peerId;
    }

    @Override
    public int getShortHeaderLength() {
        return idState.connectionId.length;
    }

    @Override
    public void onDatagram(long now, ByteBuffer datagram) {
        processDatagram(now, datagram);
    }

    /**
     * An endpoint's socket stays open; only our ids leave its table.
     */
    @Override
    public void onClose() {
        super.onClose();
        socketLoop.stopped = true;
        if (idState.listener == null) {
            socket.close();
            return;
        }
        for (ConnectionIdEntry entry : idState.issued.entries) {
            idState.listener.onFailed(this, entry.id);
        }
    }
}
