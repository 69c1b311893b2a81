package quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import security.Credentials;
import server.AddressResolver;
import server.ServerTrustManager;

public class StreamTest {
    final List<DatagramSocket> sockets = new ArrayList<>();

    @After
    public void closeSockets() {
        sockets.forEach(DatagramSocket::close);
    }

    static byte[] delimited(byte[] message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = message.length;
        while (length >= 0x80) {
            out.write((length & 0x7f) | 0x80);
            length >>>= 7;
        }
        out.write(length);
        out.writeBytes(message);
        return out.toByteArray();
    }

    /** Answers each message with its bytes reversed and ends its side. */
    static class Echo implements quic2.ConnectionCallbacks {
        final CompletableFuture<byte[]> received = new CompletableFuture<>();
        final CompletableFuture<Boolean> closed = new CompletableFuture<>();
        final boolean answer;

        Echo(boolean answer) {
            this.answer = answer;
        }

        public void onReset(quic2.Stream stream) { }

        public void onMessage(quic2.Stream stream, byte[] data) {
            received.complete(data);
            if (answer) {
                byte[] reply = new byte[data.length];
                for (int i = 0; i < data.length; i++) {
                    reply[i] = data[data.length - 1 - i];
                }
                stream.writeOutput(delimited(reply), true);
            }
        }

        public void onClose(quic2.Stream stream) {
            closed.complete(true);
        }

        public void onProtocol(quic2.Stream stream, String token) { }

        public void onError(Throwable throwable) {
            received.completeExceptionally(throwable);
        }
    }

    @Test
    public void aLargeMessageTravelsBothWays() throws Exception {
        Credentials server = Credentials.generate();
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        Echo serverSide = new Echo(true);
        QuicEndpoint endpoint = new QuicEndpoint(socket, new ServerTrustManager(),
                server.privateKey.getEncoded(), server.certificate.getEncoded(),
                new ArrayList<>(List.of(QuicVersion.V1)), new AddressResolver(serverSide));
        endpoint.dispatcher.thread.start();
        Echo clientSide = new Echo(false);
        PacketHandler connection = QuicConnector.connect(clientSide,
                QuicConnectorTest.peer(server.peerId, socket.getLocalPort()), new FlagFrame(false),
                Credentials.generate(), () -> null);

        byte[] message = new byte[5000];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        Stream stream = quic2.ConnectionCallbacks.createStream(connection, clientSide);
        stream.request(1, delimited(message));

        assertArrayEquals(message, serverSide.received.get(5, TimeUnit.SECONDS));
        byte[] answer = clientSide.received.get(5, TimeUnit.SECONDS);
        assertEquals(message[0], answer[answer.length - 1]);
        assertEquals(message[4999], answer[0]);
        assertEquals(true, serverSide.closed.get(5, TimeUnit.SECONDS));
        assertEquals(true, clientSide.closed.get(5, TimeUnit.SECONDS));
        connection.onClose();
    }
}
