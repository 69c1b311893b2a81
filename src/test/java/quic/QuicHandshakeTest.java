package quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import app.elnedor.Multihash;
import errors.ErrorCode;
import security.CallbackAdapter;
import security.Credentials;
import security.Identity;
import server.AddressResolver;
import server.ServerTrustManager;
import tech.kwik.agent15.TlsConstants.CipherSuite;

public class QuicHandshakeTest {
    private final List<DatagramSocket> sockets = new ArrayList<>();

    private static final quic2.ConnectionCallbacks NONE = new quic2.ConnectionCallbacks() {
        public void onReset(quic2.Stream stream) { }
        public void onMessage(quic2.Stream stream, byte[] data) { }
        public void onClose(quic2.Stream stream) { }
        public void onProtocol(quic2.Stream stream, String token) { }
        public void onError(Throwable throwable) { }
    };

    @After
    public void close() {
        sockets.forEach(DatagramSocket::close);
    }

    private DatagramSocket socket() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        return socket;
    }

    private QuicEndpoint endpoint(Credentials credentials) throws Exception {
        QuicEndpoint endpoint = new QuicEndpoint(socket(), new ServerTrustManager(),
                credentials.privateKey.getEncoded(), credentials.certificate.getEncoded(),
                new ArrayList<>(List.of(QuicVersion.V1)), new AddressResolver(NONE));
        endpoint.dispatcher.thread.start();
        return endpoint;
    }

    private PacketHandler dial(QuicEndpoint server, Multihash expected, Credentials credentials) throws Exception {
        PacketHandler client = new PacketHandler("localhost", expected,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), server.socket.getLocalPort()), 100,
                List.of(CipherSuite.TLS_AES_128_GCM_SHA256), new Identity(expected),
                credentials.certificate, credentials.privateKey, socket(), new ErrorCode(3),
                new CallbackAdapter(NONE, 1));
        client.setDestinationId(client.endpoint.connectionIds.getDestinationId());
        client.socketLoop.thread.start();
        client.senderThread.start();
        client.handshake.start();
        client.handshakeDone.await(5, TimeUnit.SECONDS);
        return client;
    }

    @Test
    public void handshakeProvesBothPeerIds() throws Exception {
        Credentials serverId = Credentials.generate();
        Credentials clientId = Credentials.generate();
        QuicEndpoint server = endpoint(serverId);
        PacketHandler client = dial(server, serverId.peerId, clientId);
        assertEquals(ConnectionState.Connected, client.connectionState.get());
        assertEquals(serverId.peerId, client.remotePeerId());
        ServerConnection connection = null;
        for (int i = 0; i < 50 && connection == null; i++) {
            for (DatagramHandler handler : server.connections.values()) {
                if (handler instanceof ServerConnection && ((ServerConnection) handler).peerVersion != null) {
                    connection = (ServerConnection) handler;
                }
            }
            Thread.sleep(20);
        }
        assertArrayEquals(clientId.peerId.bytes, connection.getCryptoState().bytes);
        client.close();
        client.onClose();
    }

    @Test
    public void anotherPeerIdIsRefused() throws Exception {
        QuicEndpoint server = endpoint(Credentials.generate());
        PacketHandler client = dial(server, Credentials.generate().peerId, Credentials.generate());
        assertTrue(client.connectionState.get() != ConnectionState.Connected);
    }
}
