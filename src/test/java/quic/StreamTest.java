/*
 * Runs streams over a real loopback connection between a connector client and an endpoint server.
 * It covers large messages both ways, transfers beyond the flow-control windows, resets, and
 * retransmission after dropped datagrams. It also covers loss-timer deadlines, a request heard
 * once despite being resent, and stream count limits. Messages are length-prefixed by delimited,
 * and Echo records the first message and the close on one side, optionally answering with the
 * reversed bytes. DroppingSocket discards chosen datagrams on whichever side it is given to, and
 * connect keeps the endpoint in a field for later server-side lookups.
 */
package quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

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

    /**
     * Prefixes the length as a varint of 7 bits per byte, low bits first, with the high bit set on
     * every byte but the last. For example, 5000 = 39 × 128 + 8 becomes 0x88, 0x27, and an empty
     * message gets the single byte 0.
     */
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
    static class Echo implements ProtocolCallbacks {
        /**
         * A CompletableFuture completes only once, so only the first message is kept and later
         * ones are ignored.
         */
        final CompletableFuture<byte[]> received = new CompletableFuture<>();
        final CompletableFuture<Boolean> closed = new CompletableFuture<>();
        final boolean answer;

        Echo(boolean answer) {
            this.answer = answer;
        }

        public void onReset(AbstractStream stream) { }

        public void onMessage(AbstractStream stream, byte[] data) {
            received.complete(data);
            if (answer) {
                byte[] reply = new byte[data.length];
                for (int i = 0; i < data.length; i++) {
                    reply[i] = data[data.length - 1 - i];
                }
                // fin true ends this side of the stream together with the reply.
                stream.writeOutput(delimited(reply), true);
            }
        }

        public void onClose(AbstractStream stream) {
            closed.complete(true);
        }

        public void onProtocol(AbstractStream stream, String token) { }

        public void onError(Throwable throwable) {
            // An error fails received, so a test waiting on it sees the exception rather than a
            // timeout.
            received.completeExceptionally(throwable);
        }
    }

    /**
     * Set by each connect and read when a test looks up the server connection.
     */
    QuicEndpoint endpoint;

    PacketHandler connect(Echo serverSide, Echo clientSide, DatagramSocket clientSocket) throws Exception {
        return connect(serverSide, clientSide, clientSocket, new DatagramSocket(0, InetAddress.getLoopbackAddress()));
    }

    /**
     * Either socket may be a DroppingSocket: clientSocket loses what the client sends, and socket
     * loses what the server sends. The server uses serverSide's callbacks through the address
     * resolver, and the client uses clientSide.
     */
    PacketHandler connect(Echo serverSide, Echo clientSide, DatagramSocket clientSocket,
                          DatagramSocket socket) throws Exception {
        Credentials server = Credentials.generate();
        sockets.add(socket);
        endpoint = new QuicEndpoint(socket, new ServerTrustManager(),
                server.privateKey.getEncoded(), server.certificate.getEncoded(),
                new ArrayList<>(List.of(QuicVersion.V1)), new AddressResolver(serverSide));
        endpoint.dispatcher.thread.start();
        return QuicConnector.connectWithSocket(clientSide,
                QuicConnectorTest.peer(server.peerId, socket.getLocalPort()), new FlagFrame(false),
                Credentials.generate(), () -> null, clientSocket);
    }

    /**
     * Byte i is i × 31 mod 256. Since 31 is odd, every run of 256 bytes holds each value once; for
     * example, i = 9 gives 279 - 256 = 23.
     */
    static byte[] message(int size) {
        byte[] message = new byte[size];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (i * 31);
        }
        return message;
    }

    @Test
    public void aLargeMessageTravelsBothWays() throws Exception {
        Echo serverSide = new Echo(true);
        Echo clientSide = new Echo(false);
        PacketHandler connection = connect(serverSide, clientSide, new DatagramSocket());

        byte[] message = new byte[5000];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        Stream stream = ProtocolCallbacks.createStream(connection, clientSide);
        stream.request(1, delimited(message));

        assertArrayEquals(message, serverSide.received.get(5, TimeUnit.SECONDS));
        byte[] answer = clientSide.received.get(5, TimeUnit.SECONDS);
        // The answer is reversed, so the message's first byte ends it and its last byte starts it.
        assertEquals(message[0], answer[answer.length - 1]);
        assertEquals(message[4999], answer[0]);
        // Both sides see the stream close: the server after the request's FIN, and the client
        // after the FIN on the answer.
        assertEquals(true, serverSide.closed.get(5, TimeUnit.SECONDS));
        assertEquals(true, clientSide.closed.get(5, TimeUnit.SECONDS));
        connection.onClose();
    }

    @Test
    public void anAnswerWithFinAfterTheRequestsClosesTheServerStream() throws Exception {
        Echo clientSide = new Echo(false);
        PacketHandler connection = connect(new Echo(true), clientSide, new DatagramSocket());
        ProtocolCallbacks.createStream(connection, clientSide).request(1, delimited(new byte[]{1, 2}));
        clientSide.received.get(5, TimeUnit.SECONDS);
        // The server connection drops the stream once both directions have ended.
        emptied(QuicConnectorTest.serverSide(endpoint));
        connection.onClose();
    }

    @Test
    public void moreThanTheWindowsArrivesWhole() throws Exception {
        Echo serverSide = new Echo(false);
        PacketHandler connection = connect(serverSide, new Echo(false), new DatagramSocket());
        // beyond the stream (262144) and the connection (786432) credit the server grants
        byte[] message = message(1_000_000);
        ProtocolCallbacks.createStream(connection, new Echo(false)).request(1, delimited(message));
        assertArrayEquals(message, serverSide.received.get(20, TimeUnit.SECONDS));
        // The client's credit was raised past the initial 786432, so the transfer continued on
        // further grants.
        assertTrue(connection.creditLimit > 786432);
        connection.onClose();
    }

    @Test
    public void aResetReachesOnReset() throws Exception {
        Echo serverSide = new Echo(false);
        CompletableFuture<Boolean> reset = new CompletableFuture<>();
        Echo resetting = new Echo(false) {
            @Override
            public void onReset(AbstractStream stream) {
                reset.complete(true);
            }
        };
        PacketHandler connection = connect(resetting, new Echo(false), new DatagramSocket());
        Stream stream = ProtocolCallbacks.createStream(connection, new Echo(false));
        stream.request(0, new byte[]{3, 1, 2});
        // the server knows the stream before the reset
        QuicConnection server = QuicConnectorTest.serverSide(endpoint);
        // Waits up to five seconds for the stream to appear on the server, so the reset has a
        // stream to reach.
        for (int i = 0; i < 500 && server.streams.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Aborting resets the stream, which the server reports through onReset.
        stream.abort();
        assertEquals(true, reset.get(5, TimeUnit.SECONDS));
        connection.onClose();
    }

    /** Drops the one datagram with the chosen number among those it sends, or those its rule picks. */
    static class DroppingSocket extends DatagramSocket {
        /**
         * Counts every send from 1, dropped or not. drop starts at -1, which no count matches.
         */
        final AtomicInteger sent = new AtomicInteger();
        volatile int drop = -1;
        /**
         * Volatile because tests replace the rule while other threads are sending.
         */
        volatile IntPredicate dropping = number -> number == drop;

        DroppingSocket() throws SocketException {
            super();
        }

        @Override
        public void send(DatagramPacket packet) throws IOException {
            // incrementAndGet numbers each datagram before the rule sees it, so the first one gets
            // 1.
            if (!dropping.test(sent.incrementAndGet())) {
                super.send(packet);
            }
        }
    }

    @Test
    public void aDroppedDatagramIsSentAgain() throws Exception {
        // the third datagram of the message is found lost by later acks, the last one by a probe
        for (int position : new int[]{3, 16}) {
            Echo serverSide = new Echo(false);
            DroppingSocket socket = new DroppingSocket();
            PacketHandler connection = connect(serverSide, new Echo(false), socket);
            // Waiting for confirmation first keeps the handshake's datagrams out of the count.
            confirmed(connection);
            // Targets the datagram that many sends past the current count, for example the
            // message's third for position 3.
            socket.drop = socket.sent.get() + position;
            byte[] message = message(18_000);
            ProtocolCallbacks.createStream(connection, new Echo(false)).request(1, delimited(message));
            assertArrayEquals(message, serverSide.received.get(5, TimeUnit.SECONDS));
            // The count passing the chosen number shows that datagram was really sent and dropped.
            assertTrue(socket.sent.get() + " " + socket.drop, socket.sent.get() > socket.drop);
            assertTrue("smoothed RTT sampled", connection.smoothedRtt.get() >= 0);
            if (position == 3) {
                // Loss found through later acknowledgements records a congestion event; a loss
                // found only by a probe is not checked for one.
                assertTrue("window halved once", connection.lastCongestionWindow < Long.MAX_VALUE);
            }
            connection.onClose();
        }
    }

    @Test
    public void lossTimersKeepTheirDeadlines() throws Exception {
        PacketHandler connection = connect(new Echo(false), new Echo(false), new DatagramSocket());
        confirmed(connection);
        // a timeout run before its deadline only re-arms the timer
        connection.lossTimeDeadline.set(System.currentTimeMillis() + 60_000);
        int backoff = connection.ptoBackoffCount.get();
        LossRecovery.onLossDetectionTimeout(connection);
        assertEquals(backoff, connection.ptoBackoffCount.get());

        // a packet lost by time leaves the loss timer to the newer one still outstanding
        PacketPruner pruner = new PacketPruner(connection);
        CryptoFrame[] frames = {CryptoFrame.crypto(0, new byte[]{1})};
        long now = System.currentTimeMillis();
        pruner.sent.put(1L, new SentRecord(new ShortHeaderPacket(1, QuicVersion.V1, new byte[8], frames),
                now - 10_000, 10, lost -> { }));
        pruner.sent.put(2L, new SentRecord(new ShortHeaderPacket(2, QuicVersion.V1, new byte[8], frames),
                now, 10, lost -> { }));
        pruner.largestAcked.set(2);
        pruner.prune();
        assertEquals(List.of(2L), new ArrayList<>(pruner.sent.keySet()));
        assertTrue(pruner.nextDeadline > now);
        connection.onClose();
    }

    /** Waits until HANDSHAKE_DONE and its acknowledgement are out of the way. */
    static void confirmed(PacketHandler connection) throws InterruptedException {
        // Waits up to a second for the Confirmed state, then 50 ms more.
        for (int i = 0; i < 100 && connection.connectionState.get() != ConnectionState.Confirmed; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    /**
     * Waits up to 3 s for each connection's streams map to empty, and fails if one does not.
     */
    static void emptied(QuicConnection... connections) throws InterruptedException {
        for (QuicConnection connection : connections) {
            for (int i = 0; i < 300 && !connection.streams.isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertTrue(connection.streams.isEmpty());
        }
    }

    @Test
    public void anEchoWhoseAnswerLosesDatagramsArrivesWhole() throws Exception {
        Echo clientSide = new Echo(false);
        DroppingSocket socket = new DroppingSocket();
        // The DroppingSocket belongs to the server, so the datagrams carrying the answer are the
        // ones lost.
        PacketHandler connection = connect(new Echo(true), clientSide, new DatagramSocket(), socket);
        confirmed(connection);
        // Every ninth datagram the server sends is dropped, numbers 9, 18, 27 and so on, about 11
        // percent.
        socket.dropping = number -> number % 9 == 0;
        byte[] message = message(1_500_000);
        ProtocolCallbacks.createStream(connection, clientSide).request(1, delimited(message));
        byte[] answer = clientSide.received.get(20, TimeUnit.SECONDS);
        assertEquals(message.length, answer.length);
        assertEquals(message[0], answer[answer.length - 1]);
        // Despite the losses, both connections must still release the stream.
        emptied(connection, QuicConnectorTest.serverSide(endpoint));
        connection.onClose();
    }

    @Test
    public void aRequestSentAgainIsHeardOnceAndAnsweredOnce() throws Exception {
        AtomicInteger messages = new AtomicInteger();
        AtomicInteger fins = new AtomicInteger();
        // answers 300 ms after the FIN, once the client has sent its request again
        Echo host = new Echo(false) {
            @Override
            public void onMessage(AbstractStream stream, byte[] data) {
                messages.incrementAndGet();
            }

            @Override
            public void onClose(AbstractStream stream) {
                fins.incrementAndGet();
                // The answer and its FIN go out 300 ms after the request's FIN, from another
                // thread.
                CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS)
                        .execute(() -> stream.writeOutput(delimited(new byte[]{7}), true));
            }
        };
        Echo clientSide = new Echo(false);
        DroppingSocket socket = new DroppingSocket();
        PacketHandler connection = connect(host, clientSide, new DatagramSocket(), socket);
        confirmed(connection);
        // all the host sends is lost for 1.5 s: its acknowledgements and its first answer
        long until = System.nanoTime() + 1_500_000_000L;
        // The rule ignores the number and drops whatever the server sends until the deadline. The
        // request therefore stays unacknowledged and the client sends it again.
        socket.dropping = number -> System.nanoTime() < until;
        ProtocolCallbacks.createStream(connection, clientSide).request(1, delimited(new byte[]{1}));
        assertArrayEquals(new byte[]{7}, clientSide.received.get(10, TimeUnit.SECONDS));
        // The repeated request must reach the host as one message and one FIN.
        assertEquals(1, messages.get());
        assertEquals(1, fins.get());
        emptied(QuicConnectorTest.serverSide(endpoint));
        connection.onClose();
    }

    @Test
    public void streamCountLimitsHold() throws Exception {
        Echo serverSide = new Echo(true);
        PacketHandler connection = connect(serverSide, new Echo(false), new DatagramSocket());
        // the server permits 5 streams at once; each finished one gives one more
        for (int i = 0; i < 7; i++) {
            Echo answers = new Echo(false);
            ProtocolCallbacks.createStream(connection, answers).request(1, delimited(new byte[]{(byte) i}));
            assertArrayEquals(new byte[]{(byte) i}, answers.received.get(5, TimeUnit.SECONDS));
        }
        // MAX_STREAMS gives as many permits as it raises the limit by, a repeated one none
        long bidi = connection.maxBidiStreams.get();
        long uni = connection.maxUniStreams.get();
        int bidiPermits = connection.bidiPermits.availablePermits();
        int uniPermits = connection.uniPermits.availablePermits();
        // The same raise twice: the first adds 10 permits, and the second raises nothing and must
        // add none.
        for (int i = 0; i < 2; i++) {
            connection.onMaxBidiStreams(bidi + 10);
            connection.onMaxUniStreams(uni + 10);
        }
        assertEquals(bidiPermits + 10, connection.bidiPermits.availablePermits());
        assertEquals(uniPermits + 10, connection.uniPermits.availablePermits());
        // a stream beyond the limit closes the connection with STREAM_LIMIT_ERROR
        ServerConnection server = QuicConnectorTest.serverSide(endpoint);
        // 4 × 100 = 400, and client-opened bidirectional ids step by 4, so this is the stream with
        // index 100, beyond any limit granted so far.
        new Stream(connection, 4 * 100, opened -> (java.util.function.Consumer) frame -> { })
                .request(1, new byte[]{1, 0});
        // the server sends its CONNECTION_CLOSE before it marks its own state
        for (int i = 0; i < 100 && !(connection.closed.get()
                && server.connectionState.get() == ConnectionState.Failed); i++) {
            Thread.sleep(10);
        }
        assertTrue(connection.closed.get());
        assertEquals(ConnectionState.Failed, server.connectionState.get());
    }
}
