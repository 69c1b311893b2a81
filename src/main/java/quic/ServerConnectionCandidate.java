/*
 * Handles datagrams from one remote address before a server connection exists. The first datagram
 * is checked and decrypted as an Initial packet using keys derived from token. On success, a
 * ServerConnection is built from the packet's connection IDs and stored in currentConnection. That
 * connection is given the datagram, and then the listener is told. Later datagrams go straight to
 * that connection, and a failure before it exists is reported through listener.onFailed with this
 * candidate and token.
 */
package quic;

import app.util.ProtocolRegistry;
import errors.ErrorCode;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import tls.ConnectionOptions;
import transport.DecryptionException;
import transport.InvalidPacketException;
import util.ByteUtils;

import javax.net.ssl.X509TrustManager;

public final class ServerConnectionCandidate implements DatagramHandler {

    public final ConnectionOptions credentials;
    public final QuicEndpoint endpoint;
    public final ConnectionListener listener;
    /**
     * Stays empty until an Initial packet has been accepted. Once it is set, onDatagram forwards
     * every datagram to it.
     */
    public final AtomicReference currentConnection;
    public final ProtocolRegistry protocols;
    public final X509TrustManager trustManager;
    public final DatagramSocket socket;
    public final Function streamHandler;
    public final InetSocketAddress remoteAddress;
    public final byte[] token;
    public final QuicVersion version;

    public ServerConnectionCandidate(QuicEndpoint endpoint, X509TrustManager trustManager,
                              DatagramSocket socket, ConnectionOptions credentials, ProtocolRegistry protocols, ConnectionListener listener,
                              Function streamHandler, QuicVersion version,
                              InetSocketAddress remoteAddress, byte[] token) {
        this.currentConnection = new AtomicReference<>();
        this.trustManager = trustManager;
        this.credentials = credentials;
        this.protocols = protocols;
        this.listener = listener;
        this.endpoint = endpoint;
        this.streamHandler = streamHandler;
        this.socket = socket;
        this.version = version;
        this.remoteAddress = remoteAddress;
        this.token = token;
    }

    @Override
    public final void onDatagram(long now, ByteBuffer datagram) {
        var conn = (ServerConnection) currentConnection.get();
        if (conn != null) {
            // No pre-parsed packet is passed here, unlike the first call made in processInitial.
            conn.receivePacket(now, datagram, null);
        } else {
            try {
                final var parsedInitialPacket = parseInitial(datagram);
                ((Buffer) datagram).rewind();
                processInitial(parsedInitialPacket, now, datagram);
            } catch (Throwable t) {
                t.getMessage();
                listener.onFailed(this, token);
            }
        }
    }

    public final void processInitial(ReceivedInitialPacket packet, long now, ByteBuffer datagram) {
        final var version = packet.getHeader().version;
        final var connection = new ServerConnection(endpoint,
                version,
                trustManager,
                socket,
                remoteAddress,
                packet.getHeader().destinationId,
                packet.getHeader().sourceId,
                credentials,
                protocols,
                listener,
                new ErrorCode(7),
                streamHandler);
        // The connection is stored before the first packet is handed to it and before the listener
        // is notified.
        currentConnection.set(connection);
        connection.receivePacket(now, datagram, packet);
        listener.onConnected(connection, connection.idState.connectionId);
    }

    public final ReceivedInitialPacket parseInitial(ByteBuffer datagram) throws InvalidPacketException, DecryptionException {
        // Rejects datagrams whose limit is under 1200 bytes, the minimum size for a datagram
        // carrying an Initial packet.
        if (datagram.limit() < 1200) {
            throw new InvalidPacketException("Initial packets is carried in a datagram that is smaller than 1200 (" + datagram.limit() + ")");
        }
        final var start = datagram.position();
        final var firstByte = datagram.get();
        // Requires bit 0x40 of the first byte to be set.
        if ((0x40 & firstByte) != 0x40) {
            throw new InvalidPacketException("The next bit (0x40) of byte 0 is set to 1");
        }
        final var packetVersion = new QuicVersion(datagram.getInt());

        if (!packetVersion.equals(version)) {
            throw new InvalidPacketException("Version does not match version of the connection");
        }
        // Bits 0x30 hold the long-header type. For example, a first byte of 0xc3 gives (0xc3 &
        // 0x30) >> 4 = 0, which PacketCodec checks against this version's Initial type.
        if (!PacketCodec.isInitialType((firstByte & 0x30) >> 4, version)) {
            throw new InvalidPacketException("not an initial packet");
        }
        // A separate server-role ConnectionBase is created only to derive the Initial keys from
        // token.
        final var connection = new ConnectionBase(version, EndpointRole.Server);
        connection.deriveInitialKeys(token);
        final var initialPktKeys = connection.getKeys(PacketSpace.Initial);
        final var packet = PacketCodec.parseInitialPacket(datagram, firstByte, start, version);
        // Removes protection with the Initial keys and returns the result as a
        // ReceivedInitialPacket.
        return (ReceivedInitialPacket) PacketCodec.unprotect(packet, datagram, initialPktKeys, 0L, null);
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final String toString() {
        // Prints token in hex form as the candidate's identity.
        return "ServerConnectionCandidate[" + ByteUtils.toHex(token) + "]";
    }

}
