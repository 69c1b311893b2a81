/*
 * Checks how the endpoint routes incoming datagrams. Crafted Initial and short-header packets are
 * fed straight to receivePacket to see which of them create a connection. Real client connections
 * then check that closing removes a connection's ids and that short-header packets reach the
 * matching server connection.
 */
package quic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import security.Credentials;

public class QuicEndpointTest {
    final List<DatagramSocket> sockets = new ArrayList<>();

    @After
    public void closeSockets() {
        sockets.forEach(DatagramSocket::close);
    }

    QuicEndpoint endpoint(Credentials credentials) throws Exception {
        return QuicConnectorTest.endpoint(credentials, sockets);
    }

    /**
     * Builds an Initial with a fresh random destination id, keyed for version and holding a PING
     * plus padding bytes. The padding size sets the datagram size, and the version need not be one
     * the endpoint supports.
     */
    static byte[] initial(int padding, int version) {
        byte[] destination = CryptoState.newId();
        ConnectionBase client = new ConnectionBase(new QuicVersion(version), EndpointRole.Client);
        client.deriveInitialKeys(destination);
        return new InitialPacket(new QuicVersion(version), destination, CryptoState.newId(),
                new CryptoFrame[]{CryptoFrame.PING, CryptoFrame.padding(padding)}, 0)
                .write(client.sendKeys(PacketSpace.Initial));
    }

    /**
     * Hands the datagram to the endpoint directly, as if from loopback port 40000, bypassing its
     * socket.
     */
    static void receive(QuicEndpoint endpoint, byte[] datagram) {
        DatagramPacket packet = new DatagramPacket(datagram, datagram.length,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 40000));
        QuicEndpoint.receivePacket(endpoint, System.currentTimeMillis(), packet);
    }

    @Test
    public void routingDropsWhatTheCommentsSay() throws Exception {
        QuicEndpoint endpoint = endpoint(Credentials.generate());
        // 300 bytes of padding keep the datagram under the 1200 bytes an Initial must fill.
        receive(endpoint, initial(300, 1));
        assertTrue("an Initial under 1200 bytes", endpoint.connections.isEmpty());

        byte[] shortHeader = new byte[100];
        // 0x41 has the top bit clear, marking a short header, and the fixed bit set. The zero id
        // bytes after it match no connection.
        shortHeader[0] = 0x41;
        receive(endpoint, shortHeader);
        assertTrue("an unknown short-header id", endpoint.connections.isEmpty());

        // The endpoint was given only version 1, so this version is not accepted.
        receive(endpoint, initial(1200, 0x1a2a3a4a));
        assertTrue("an unsupported version", endpoint.connections.isEmpty());

        receive(endpoint, initial(1200, 1));
        assertFalse("a full Initial makes a connection", endpoint.connections.isEmpty());
    }

    @Test
    public void closingRemovesTheConnectionsIds() throws Exception {
        Credentials server = Credentials.generate();
        QuicEndpoint endpoint = endpoint(server);
        PacketHandler client = QuicConnector.connect(QuicConnectorTest.NONE, QuicConnectorTest.peer(server.peerId, endpoint.socket.getLocalPort()),
                new FlagFrame(false), Credentials.generate(), () -> null);
        ServerConnection connection = QuicConnectorTest.serverSide(endpoint);
        // The server connection's own id is a key of the endpoint's map while the connection is
        // open.
        assertTrue(endpoint.connections.containsKey(new Token(connection.idState.connectionId)));
        // the client's CONNECTION_CLOSE closes the server side too
        client.onClose();
        // Polls for up to about a second for the removal.
        for (int i = 0; i < 100 && endpoint.connections.containsValue(connection); i++) {
            Thread.sleep(10);
        }
        assertFalse(endpoint.connections.containsValue(connection));
        assertTrue(connection.closed.get() && connection.scheduler.isShutdown() && client.scheduler.isShutdown());
    }

    @Test
    public void shortHeaderPacketsReachTheirConnection() throws Exception {
        Credentials server = Credentials.generate();
        QuicEndpoint endpoint = endpoint(server);
        PacketHandler client = QuicConnector.connect(QuicConnectorTest.NONE, QuicConnectorTest.peer(server.peerId, endpoint.socket.getLocalPort()),
                new FlagFrame(false), Credentials.generate(), () -> null);
        ServerConnection connection = QuicConnectorTest.serverSide(endpoint);
        // The server's largest App packet number is noted first. It rises only once the client's
        // PING, sent in a short-header packet, reaches this connection.
        long received = connection.receivedTrackers[PacketSpace.App.ordinal()].largestPacketNumber.get();
        client.enqueueFrames(PacketSpace.App, new CryptoFrame[]{CryptoFrame.PING});
        for (int i = 0; i < 100 && connection.receivedTrackers[PacketSpace.App.ordinal()]
                .largestPacketNumber.get() == received; i++) {
            Thread.sleep(10);
        }
        assertTrue(connection.receivedTrackers[PacketSpace.App.ordinal()].largestPacketNumber.get() > received);
        client.onClose();
    }
}
