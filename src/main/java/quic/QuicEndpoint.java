/*
 * Routes each UDP datagram arriving on one socket to a connection chosen by its destination
 * connection id. The constructor parses the key and certificate, converts the supported versions,
 * starts a ReceiverLoop whose ReceiveHandler calls receivePacket, and registers the endpoint in
 * the static ENDPOINTS map. receivePacket reads the header flags: long headers are parsed for
 * version and ids and, when no connection is found, may create a ServerConnectionCandidate; short
 * headers look up an 8-byte id. The connections map is shared with connections through the
 * ConnectionListener callbacks, which add, alias and remove ids as connections progress.
 */
package quic;

import app.util.ProtocolRegistry;
import tls.ConnectionOptions;
import functions.MappingFunction;
import server.AddressResolver;
import server.ServerTrustManager;
import util.ByteUtils;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.X509TrustManager;

/**
 * This is a QUIC endpoint listening on a UDP socket and providing access to connections with other endpoints.
 */
public final class QuicEndpoint implements ConnectionListener
{
    public final DatagramSocket socket;
    /**
     * Keyed by Token over connection id bytes; one connection can appear under several ids after
     * addConnectionId.
     */
    public final ConcurrentHashMap<Token,DatagramHandler> connections = new ConcurrentHashMap<>();
    public final ReceiverLoop dispatcher;
    public Consumer errorSink;
    public final ProtocolRegistry protocols = new ProtocolRegistry(5);
    public final X509TrustManager trustManager;
    public final ConnectionOptions credentials;
    public final List supportedVersions;
    public final Function streamHandler;
    /**
     * The open endpoints by socket: a client connection dialed from an endpoint's socket is read
     * by that endpoint's loop. Closed ones leave when the next endpoint is made.
     */
    public static final ConcurrentHashMap<DatagramSocket,QuicEndpoint> ENDPOINTS = new ConcurrentHashMap<>();

    /**
     * Key or certificate parse failures are rethrown unchecked, so construction fails outright.
     */
    public QuicEndpoint(final DatagramSocket socket, final ServerTrustManager trustManager,
                 final byte[] encodedKey, final byte[] encodedCertificate, final ArrayList supportedVersions,
                 final AddressResolver streamHandler) {
        this.socket =socket;
        this.trustManager =trustManager;
        try {
            this.credentials = new ConnectionOptions(ConnectionOptions.parsePrivateKey(encodedKey), ConnectionOptions.parseCertificate(encodedCertificate));
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
        this.supportedVersions = (List) supportedVersions.stream().map(new MappingFunction(28)).collect(Collectors.toList());
        this.streamHandler=streamHandler;
        // The ReceiveHandler built from this endpoint runs in mode 0, so every datagram the loop
        // delivers ends up in receivePacket.
        this.dispatcher = new ReceiverLoop(socket,
                new ReceiveHandler(this),
                new ErrorHandler());
        // Closed endpoints are purged here, before this one replaces any earlier entry for the
        // same socket.
        ENDPOINTS.values().removeIf(endpoint -> endpoint.socket.isClosed());
        ENDPOINTS.put(socket, this);
    }

    public static void receivePacket(final QuicEndpoint quicEndpoint, final long timestamp, DatagramPacket packet) {
        byte[] data = packet.getData();
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, packet.getLength());
        final byte flags = buffer.get();
        buffer.rewind();
        // The top two flag bits pick the branch: 0xC0 is a long header, 0x40 a short header, and
        // 0x00 or 0x80 falls to the discard branch.
        final int packetType = flags & 0xC0;

        DatagramHandler connection;
        final DatagramSocket socket = quicEndpoint.socket;
        if (packetType == 0xC0) { // long header packets
            final InetSocketAddress socketAddress = (InetSocketAddress) packet.getSocketAddress();
            // Seven bytes cover flags, 4-byte version, destination id length and source id length.
            if (buffer.remaining() < 7)
                return;
            buffer.position(1);
            var quicVersion = buffer.getInt();
            buffer.position(5);
            var len = buffer.get() & 0xff;
            // Ids longer than 20 bytes stop parsing; only checkVersion runs before the datagram is
            // dropped.
            if (len > 20) {
                quicEndpoint.checkVersion(quicVersion, buffer);
                socket.getLocalPort();
                Objects.toString(socketAddress);
                return;
            }
            // The extra byte reserves room for the source id length read just after the
            // destination id.
            if (buffer.remaining() < len+1)
                return;
            var destinationId = new byte[len];
            buffer.get(destinationId);

            len = buffer.get() & 0xff;
            if (buffer.remaining() < len)
                return;
            var sourceId = new byte[len];
            buffer.get(sourceId);
            // Rewinding hands the connection the whole datagram from its flags byte.
            buffer.rewind();

            //lookup HashMap(destinationId,connection)
            connection = quicEndpoint.findConnection(destinationId);
            if (connection == null) {
                String.format("Original destination connection id: %s (scid: %s)", ByteUtils.toHex(destinationId), ByteUtils.toHex(sourceId));

                // A new candidate needs a destination id of at least 8 bytes and a listed version;
                // otherwise the datagram only reaches checkVersion.
                if (destinationId.length >= 8 && quicEndpoint.supportedVersions.contains(quicVersion) && quicEndpoint.findConnection(destinationId) == null) {
                    connection=new ServerConnectionCandidate(
                            quicEndpoint,
                            quicEndpoint.trustManager,
                            quicEndpoint.socket,
                            quicEndpoint.credentials,
                            quicEndpoint.protocols,
                            quicEndpoint,
                            quicEndpoint.streamHandler, new QuicVersion(quicVersion), socketAddress, destinationId);
                    // put connection in connectionsById
                    quicEndpoint.connections.put(new Token(destinationId),connection);
                } else {
                    quicEndpoint.checkVersion(quicVersion, buffer);
                    connection = null;
                }
            }
            if (connection != null) {
                connection.onDatagram(timestamp,buffer);
            }
        } else if (packetType == 0x40) { // short header packets
            final InetSocketAddress socketAddress = (InetSocketAddress) packet.getSocketAddress();
            // Short headers carry no id length, so 8 bytes are assumed; a datagram under 9 bytes
            // throws here, and ReceiveHandler drops it.
            var destinationId = new byte[8];
            buffer.position(1);
            buffer.get(destinationId);
            buffer.rewind();
            final DatagramHandler shortHeaderConnection = quicEndpoint.findConnection(destinationId);
            if (shortHeaderConnection != null) {
                shortHeaderConnection.onDatagram(timestamp,buffer);
            } else {
                socket.getLocalPort();
                ByteUtils.toHex(destinationId);
                socketAddress.getPort();
            }
        } else {
            socket.getLocalPort();
            String.format(" Invalid Quic packet (flags: %02x) is discarded", (int) flags);
        }

    }
    @Override
    public void addConnectionId(final byte[] connectionId, byte[] alias) {
        final DatagramHandler connection=findConnection(connectionId);
        if (connection != null ) {
            onConnected(connection, alias);
        } else {
            ByteUtils.toHex(connectionId);
        }
    }

    @Override
    public void removeConnectionId(final byte[] id) {
        connections.remove(new Token(id));
    }
    public DatagramHandler findConnection(final byte[] quicConnectionId) {
        return connections.get( new Token(quicConnectionId));
    }

    /** ConnectionListener */
    @Override
    public void onConnected(DatagramHandler connection, final byte[] connectionId) {
        // put replaces any connection already stored under this id.
        connections.put(new Token(connectionId),connection);
    }

    @Override
    public void onFailed(DatagramHandler connection, byte[] connectionId) {
        // The two-argument remove deletes the entry only while it still maps to this connection,
        // so another connection registered under the same id stays.
        if (!connections.remove(new Token(connectionId),connection))
        {
            if (connections.containsKey(new Token(connectionId))) {
                Objects.toString(connection);
                Objects.toString(findConnection(connectionId));
                ByteUtils.toHex(connectionId);
            }
        }
    }

    /**
     * Moves the buffer back to its start. Type bits are (flags & 0x30) >> 4; example flags 0xC3
     * give type 0, which counts for a version-1-style check and 0xD3 gives 1 for V2.
     * buffer.limit() is the datagram length because receivePacket wraps only packet.getLength()
     * bytes.
     */
    public void checkVersion(int quicVersion, ByteBuffer buffer) {
        boolean isVersion2 = (quicVersion == QuicVersion.V2.number);
        buffer.rewind();
        int flag = buffer.get();
        final int type = (flag & 0x30) >> 4;
        if ((isVersion2 ? type == 1 : type == 0) && buffer.limit() >= 1200) {
            // result unused; no version negotiation packet is sent
            supportedVersions.contains(quicVersion);
        }
    }
}
