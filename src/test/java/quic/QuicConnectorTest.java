/*
 * Runs the connector against a real endpoint over loopback. A successful connect leaves each side
 * knowing the other's peer id, and a wrong peer id is refused quickly. An unresolvable address
 * fails without leaking file descriptors, a peer that never answers times out, and the server
 * closes a client whose certificate does not match its private key. endpoint, peer and serverSide
 * are static so the other quic test classes can reuse them with their own socket lists.
 */
package quic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;

import app.elnedor.Multihash;
import app.elnedor.Peer;
import app.elnedor.Protocol;
import resolver.Resolver;
import security.Credentials;
import server.AddressResolver;
import server.ServerTrustManager;

public class QuicConnectorTest {
    /**
     * Callbacks that ignore every event, for connections whose streams these tests never read.
     */
    static final ProtocolCallbacks NONE = new ProtocolCallbacks() {
        public void onReset(AbstractStream stream) { }
        public void onMessage(AbstractStream stream, byte[] data) { }
        public void onClose(AbstractStream stream) { }
        public void onProtocol(AbstractStream stream, String token) { }
        public void onError(Throwable throwable) { }
    };

    /**
     * Every socket a test opens, closed after the test even when it fails, so ports and
     * descriptors are released.
     */
    final List<DatagramSocket> sockets = new ArrayList<>();

    @After
    public void closeSockets() {
        sockets.forEach(DatagramSocket::close);
    }

    QuicEndpoint endpoint(Credentials credentials) throws Exception {
        return endpoint(credentials, sockets);
    }

    /**
     * Binds to an ephemeral loopback port, offers only version 1, and starts the dispatcher thread
     * before returning, so the endpoint is already running when a client connects.
     */
    static QuicEndpoint endpoint(Credentials credentials, List<DatagramSocket> sockets) throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        QuicEndpoint endpoint = new QuicEndpoint(socket, new ServerTrustManager(),
                credentials.privateKey.getEncoded(), credentials.certificate.getEncoded(),
                new ArrayList<>(List.of(QuicVersion.V1)), new AddressResolver(NONE));
        endpoint.dispatcher.thread.start();
        return endpoint;
    }

    /** /ip4/127.0.0.1/udp/port/quic-v1 with the peer id. */
    static Peer peer(Multihash peerId, int port) throws Exception {
        ByteArrayOutputStream address = new ByteArrayOutputStream();
        Protocol.writeCode(Protocol.IP4, address);
        address.write(InetAddress.getLoopbackAddress().getAddress());
        Protocol.writeCode(Protocol.UDP, address);
        Protocol.writePort(port, address);
        Protocol.writeCode(Protocol.QUIC_V1, address);
        // The address bytes carry no peer id; the id travels beside them in the Peer.
        return new Peer(peerId, address.toByteArray());
    }

    /**
     * Polls up to 100 times at 10 ms, about one second, for a server-side connection whose client
     * peer id is set. It returns the first one found, which is the only one when a single client
     * connected.
     */
    static ServerConnection serverSide(QuicEndpoint endpoint) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (DatagramHandler handler : endpoint.connections.values()) {
                if (handler instanceof ServerConnection && ((ServerConnection) handler).peerId != null) {
                    return (ServerConnection) handler;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no server connection");
    }

    @Test
    public void connectProvesBothPeerIds() throws Exception {
        Credentials server = Credentials.generate();
        Credentials client = Credentials.generate();
        QuicEndpoint endpoint = endpoint(server);
        // Returns after the handshake, so the state is checked right away.
        PacketHandler connection = QuicConnector.connect(NONE, peer(server.peerId, endpoint.socket.getLocalPort()),
                new FlagFrame(false), client, () -> null);
        // HANDSHAKE_DONE may already have confirmed it
        assertTrue(List.of(ConnectionState.Connected, ConnectionState.Confirmed)
                .contains(connection.connectionState.get()));
        // Each side checks the other: the client sees the server's id and the server sees the
        // client's.
        assertEquals(server.peerId, connection.remotePeerId());
        assertEquals(client.peerId, serverSide(endpoint).getPeerId());
        connection.onClose();
    }

    @Test
    public void anotherPeerIdIsRefused() throws Exception {
        // The client dials a freshly generated peer id while the endpoint presents another, so the
        // identity check fails.
        QuicEndpoint endpoint = endpoint(Credentials.generate());
        long start = System.currentTimeMillis();
        try {
            QuicConnector.connect(NONE, peer(Credentials.generate().peerId, endpoint.socket.getLocalPort()),
                    new FlagFrame(false), Credentials.generate(), () -> null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof ConnectException);
            // Refusal must come well inside the five seconds after which a silent peer times out.
            // This shows that the failed check, not a timeout, ends the attempt.
            assertTrue(System.currentTimeMillis() - start < 4000);
        }
    }

    @Test
    public void aConnectWithNoAddressLeftClosesItsSocket() throws Exception {
        // The open descriptor count comes from com.sun.management and needs a Unix-like JVM;
        // elsewhere the cast fails.
        UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        Credentials client = Credentials.generate();
        // Names under the reserved .invalid domain never resolve, so the peer ends with no address
        // to dial.
        Peer unresolved = Resolver.parse("/dnsaddr/nothing.invalid/p2p/" + client.peerId);
        long open = system.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            try {
                QuicConnector.connect(NONE, unresolved, new FlagFrame(false), client, () -> null);
                fail();
            } catch (Exception expected) {
                assertEquals("no addresses left", expected.getMessage());
            }
        }
        // Twenty attempts that each leaked a socket would raise the count by about 20. The margin
        // of under 10 allows for descriptors the JVM opens meanwhile.
        assertTrue(system.getOpenFileDescriptorCount() < open + 10);
    }

    @Test
    public void aSilentPeerTimesOut() throws Exception {
        // A bound socket that nothing reads from, so the client's packets get no answer.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(silent);
        long start = System.currentTimeMillis();
        try {
            QuicConnector.connect(NONE, peer(Credentials.generate().peerId, silent.getLocalPort()),
                    new FlagFrame(false), Credentials.generate(), () -> null);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof TimeoutException);
            // The connect must wait at least five seconds before giving up with TimeoutException.
            assertTrue(System.currentTimeMillis() - start >= 5000);
        }
    }

    @Test
    public void theServerRefusesAClientCertificateWithoutItsKey() throws Exception {
        Credentials server = Credentials.generate();
        QuicEndpoint endpoint = endpoint(server);
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        // Built by hand instead of through the connector, so the certificate and the private key
        // can come from two different generated credentials and do not belong together.
        PacketHandler client = new PacketHandler("localhost", server.peerId,
                new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), endpoint.socket.getLocalPort()), 100,
                List.of(tech.kwik.agent15.TlsConstants.CipherSuite.TLS_AES_128_GCM_SHA256),
                new security.Identity(server.peerId), Credentials.generate().certificate,
                Credentials.generate().privateKey, socket, new errors.ErrorCode(3), new security.CallbackAdapter(NONE, 1));
        // The first destination id is taken from the client's own id state before anything is
        // sent.
        client.setDestinationId(client.idState.connectionIds.getDestinationId());
        // The receiving and sending threads start before the handshake, which needs both to
        // exchange its flights.
        client.socketLoop.thread.start();
        client.senderThread.start();
        client.handshake.start();
        // Waits up to 200 times 10 ms, about two seconds, for the close.
        for (int i = 0; i < 200 && !client.closed.get(); i++) {
            Thread.sleep(10);
        }
        assertTrue("the server's CONNECTION_CLOSE closed the client", client.closed.get());
        // No server connection may have taken a peer id from the refused handshake.
        for (DatagramHandler handler : endpoint.connections.values()) {
            assertTrue(!(handler instanceof ServerConnection) || ((ServerConnection) handler).peerId == null);
        }
    }
}
