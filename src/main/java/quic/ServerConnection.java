/*
 * Server side of one QUIC connection, created for an incoming peer from the original and the
 * chosen destination ids. The constructor sets up a TLS handshake offering AES-128-GCM, registers
 * it, builds the CryptoState that tracks issued and peer connection ids, and starts the sender
 * thread. Datagrams arrive through onDatagram or receivePacket, are size-checked and counted, and
 * are then either decoded from raw bytes or, when already parsed, passed to acceptPacket, where a
 * protocol error closes the connection. On close it removes its connection ids from the endpoint's
 * table and reports itself to the endpoint's errorSink.
 */
package quic;

import app.util.ProtocolRegistry;
import errors.ErrorCode;
import app.elnedor.Multihash;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tls.ConnectionOptions;
import tls.TlsEngine;
import tls.TlsHandshake;
import util.ByteUtils;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;

public final class ServerConnection extends QuicConnection
        implements DatagramHandler {


    public final ProtocolRegistry protocols;

    public final QuicEndpoint endpoint;
    public final TlsHandshake handshake;

    public final CryptoState idState;

    /**
     * Total bytes of each datagram that passes the size check in receivePacket, counted before any
     * parsing.
     */
    public final AtomicLong bytesReceived = new AtomicLong(0L);

    /**
     * Returned by getDescription; it starts as libp2p.
     */
    public final AtomicReference<String> protocolName = new AtomicReference<>(
            "libp2p");

    public Multihash peerId;


    public ServerConnection(QuicEndpoint endpoint, QuicVersion quicVersion,
                            X509TrustManager x509TrustManager,
                            DatagramSocket socket, InetSocketAddress peerAddress,
                            byte[] originalDestinationId, byte[] destinationId,
                            ConnectionOptions credentials,
                            ProtocolRegistry protocols,
                            ConnectionListener listener,
                            ErrorCode close,
                            Function streamHandler) {

        super(quicVersion, EndpointRole.Server,
                786432L, 100, streamHandler,
                close, socket, peerAddress);

        this.protocols = protocols;


        this.endpoint = endpoint;
        handshake = new TlsHandshake(x509TrustManager,
                credentials.certificate, credentials.privateKey,
                new TlsCallbacks(this),
                new TlsCallbacks(this));

        handshake.suites.addAll(List.of(CipherSuite.TLS_AES_128_GCM_SHA256));

        register(handshake);

        setDestinationId(destinationId);

        // idState keeps the original destination id, used by onClose and toString, and the current
        // one, read by getDestinationId and getShortHeaderLength.
        idState = new CryptoState(originalDestinationId, destinationId,
                listener, sendQueues[2],
                new ConnectionTask(this, 1));

        // Started last, after handshake and idState are assigned, since the overrides in this
        // class read them.
        senderThread.start();

    }

    @Override
    public void onError(Throwable throwable) {
        // Any error takes the normal close path, including removal from the endpoint's table.
        onClose();
    }


    @Override
    public byte[] getSourceId() {
        var connectionIds = idState.connectionIds;
        // When there are no connection ids, the source id is the empty byte array.
        return connectionIds != null ? connectionIds.getSourceId() : ByteUtils.EMPTY;
    }

    @Override
    public byte[] getDestinationId() {
        return idState.destinationId;
    }

    @Override
    public String getDescription() {
        return protocolName.get();
    }

    @Override
    public void onHandshakeDone() {
        // In QUIC only a server sends HANDSHAKE_DONE, so the server side never takes one in.
        throw new IllegalStateException("Server Connection does not " +
                "process a HandshakeDoneFrame");
    }

    @Override
    public void recordPacket(long time, Packet packet) {
        // Ordinal 1 first discards the Initial space and clears the Initial send and receive keys.
        // Ordinal 2 marks the destination id the packet came to as used. Any other ordinal is
        // ignored.
        switch (packet.getSpace().ordinal()) {
            case 0:
                processFrames(time, packet);
                break;
            case 1:
                discardSpace(PacketSpace.Initial);

                initialSendKeys.set(null);
                initialReceiveKeys.set(null);

                processFrames(time, packet);
                break;
            case 2:
                idState.markUsed(packet.getHeader().destinationId);
                processFrames(time, packet);
                break;
        }
    }

    @Override
    public void onNewConnectionId(NewConnectionIdFrame newConnectionIdFrame) {
        idState.addPeerId(newConnectionIdFrame);
    }

    @Override
    public void onRetireConnectionId(ConnectionIdFrame frame, Packet packet) {
        idState.retire(frame, packet.getHeader().destinationId);
    }

    @Override
    public Multihash getPeerId() {
        // Throws NullPointerException until peerId has been set.
        return Objects.requireNonNull(peerId);
    }

    @Override
    public int getShortHeaderLength() {
        return idState.destinationId.length;
    }

    public void receivePacket(long time, ByteBuffer data, Packet packet) {
        data.mark();
        byte firstByte = data.get();
        // rewind sets the position back to zero and discards the mark, so remaining() below counts
        // the whole buffer and decoding starts at the first byte.
        data.rewind();
        // The top four bits 1100 match the QUIC version 1 long-header Initial pattern, and such
        // datagrams under 1200 bytes are dropped uncounted. Example: a first byte of 0xC3 masks to
        // 0xC0, so a 1100-byte datagram is ignored.
        if ((firstByte & 0xF0) == 0xC0 && data.limit() < 1200) {
            return;
        }
        bytesReceived.getAndAdd(data.remaining());


        if (packet != null) {
            try {
                acceptPacket(time, packet);
            } catch (QuicException quicException) {
                // A protocol error closes the connection in the packet's space; wakeSender runs
                // whether or not acceptPacket throws.
                closeConnection(packet.getSpace(), quicException);
            } finally {
                wakeSender();
            }
        } else {
            // Without a parsed packet, the raw datagram is decoded here.
            processDatagram(time, data);
        }
    }


    @Override
    public void onClose() {
        // Order: base close first, then every issued id and the original destination id leave the
        // endpoint table, then errorSink is notified if set.
        super.onClose();

        QuicEndpoint quicEndpoint = endpoint;

        Objects.requireNonNull(quicEndpoint);
        for (ConnectionIdEntry entry : idState.issued.entries) {
            Token token = new Token(Objects.requireNonNull(entry).id);
            // A null entry stops the loop with NullPointerException, leaving later ids and the
            // original id in the table.
            quicEndpoint.connections.remove(token);
        }

        Token token = new Token(idState.originalDestinationId);
        quicEndpoint.connections.remove(token);
        ConnectionState state = Objects.requireNonNull(connectionState.get());
        if (state != null &&
                state != ConnectionState.Closed) {
            ByteUtils.toHex(idState.originalDestinationId);
        }

        Consumer<QuicConnection> errorSink = quicEndpoint.errorSink;
        if (errorSink != null) {
            errorSink.accept(this);
        }
    }


    public TlsEngine getHandshake() {
        return handshake;
    }

    @Override
    public void onDatagram(long time, ByteBuffer data) {
        // A bare datagram comes with no parsed packet, so receivePacket decodes it itself.
        receivePacket(time, data, null);
    }

    @Override
    public String toString() {
        // Shows the original destination id in hex.
        return "ServerConnection[" +
                ByteUtils.toHex(idState.originalDestinationId) +
                ']';
    }
}
