/*
 * Runs real hosts on loopback UDP sockets and drives the identify, identify push, relay stop and
 * dcutr protocols between them over QUIC connections. host() builds each host with fresh
 * credentials, starts its dispatcher thread and registers it so the @After method closes it. Tests
 * either dial with dial() or find the server side of a dial with accepted(). They then call
 * protocol helpers, or write raw multistream-framed bytes on streams whose callbacks a Recorder
 * queues for assertions. Some tests replace entries in a host's protocol handler map, either to
 * answer with the wrong identity or to see whether the real handler threw.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import app.elnedor.Multihash;
import app.util.PeerInfo;
import app.util.ProtoUtil;
import identify.IdentifyHandler;
import identify.IdentifyProtocol;
import holepunch.HolePunchHandler;
import quic.AbstractStream;
import quic.DatagramHandler;
import quic.FlagFrame;
import quic.PacketHandler;
import quic.PacketSpace;
import quic.ProtocolCallbacks;
import quic.QuicConnection;
import quic.QuicConnector;
import quic.ServerConnection;
import quic.Stream;
import security.Credentials;
import tracking.ReceivedTracker;

/**
 * The peer protocols between the program's own hosts on 127.0.0.1.
 */
public class HolePunchHostTest {
    /**
     * Holds every host made by host(), including extra hosts a test builds only to lend their
     * identity, so that none outlives its test.
     */
    final List<HolePunchHost> hosts = new ArrayList<>();

    /**
     * Runs after each test, pass or fail, and closes the hosts in the order they were made.
     */
    @After
    public void close() {
        hosts.forEach(HolePunchHost::close);
    }

    /**
     * Binding port 0 lets the OS pick a free loopback port, so hosts in one test or in parallel
     * runs never collide.
     */
    HolePunchHost host() throws Exception {
        HolePunchHost host = new HolePunchHost(new HostConfig(Credentials.generate(), null, null),
                new DatagramSocket(0, InetAddress.getLoopbackAddress()));
        // A Thread can be started only once, and a second start would throw
        // IllegalThreadStateException, so the constructor leaves this thread unstarted and this
        // call is its one start.
        host.endpoint.dispatcher.thread.start();
        hosts.add(host);
        return host;
    }

    /**
     * Opens a client QUIC connection from the from host to the local peer address of the to host,
     * using from's own credentials and network.
     */
    static PacketHandler dial(HolePunchHost from, HolePunchHost to) throws Exception {
        return QuicConnector.connect(from, to.localPeer.get(), new FlagFrame(false),
                from.config.credentials, from.network());
    }

    /**
     * The server side of a dial may be registered only after the dial returns, so the endpoint's
     * connection table is polled every 10 ms, up to 500 times (about 5 s), for a ServerConnection
     * whose peerId equals from.
     */
    static ServerConnection accepted(HolePunchHost host, Multihash from) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (DatagramHandler handler : host.endpoint.connections.values()) {
                if (handler instanceof ServerConnection && from.equals(((ServerConnection) handler).peerId)) {
                    return (ServerConnection) handler;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no connection from " + from);
    }

    /**
     * Each int is cast to byte, keeping its low 8 bits, so values above 127 can be written as
     * plain literals; for example 0xac becomes (byte) -84.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * The length is a single byte, which reads as a protobuf varint length only for messages under
     * 128 bytes, so callers must keep each message that short.
     */
    static byte[] delimited(byte[] message) {
        return ProtoUtil.concatBytes(bytes(message.length), message);
    }

    /** Hears tokens as strings and messages as byte arrays. */
    static class Recorder implements ProtocolCallbacks {
        /**
         * Filled from the connection's callback thread and drained by the test thread, so each
         * test sees the events in the order the callbacks ran.
         */
        final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

        public void onReset(AbstractStream stream) { heard.add("reset"); }
        public void onMessage(AbstractStream stream, byte[] data) { heard.add(data); }
        public void onClose(AbstractStream stream) { heard.add("close"); }
        public void onProtocol(AbstractStream stream, String token) { heard.add(token); }
        public void onError(Throwable throwable) { heard.add(throwable); }

        /**
         * A null poll means 5 seconds passed with no event; it becomes an AssertionError so the
         * test fails here instead of comparing against null.
         */
        Object next() throws InterruptedException {
            Object value = heard.poll(5, TimeUnit.SECONDS);
            if (value == null) throw new AssertionError("nothing heard");
            return value;
        }
    }

    @Test
    public void identifyReturnsTheVerifiedPeerInfo() throws Exception {
        HolePunchHost a = host();
        HolePunchHost b = host();
        PacketHandler connection = dial(a, b);
        // Asks b, over the connection a dialed, for its identify record; the future gives the
        // PeerInfo that a checked against b.
        PeerInfo info = IdentifyProtocol.requestIdentify(a.getPeerId(), connection).get(5, TimeUnit.SECONDS);
        assertEquals(b.getPeerId(), info.peerId);
        assertEquals(b.getIdentify().getAgentVersion(), info.agent);
        assertTrue(Arrays.asList(info.protocols).containsAll(List.of("/ipfs/id/1.0.0",
                "/libp2p/circuit/relay/0.2.0/stop", "/libp2p/dcutr")));
        // The addresses must match b's multiaddrs in the same order, not just as a set.
        assertEquals(new ArrayList<>(b.getMultiaddrs()), Arrays.asList(info.addresses));
        assertEquals(null, info.observed);

        // b answers with another host's record: its key is not the connection's peer
        b.endpoint.protocols.handlers.put("/ipfs/id/1.0.0", new IdentifyHandler(host(), 0));
        // The new handler answers with the record of a freshly made host. a's check of that
        // record's key against the connection's peer fails, and get() wraps the failure in an
        // ExecutionException.
        try {
            IdentifyProtocol.requestIdentify(a.getPeerId(), connection).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
            assertEquals("PeerId is not what is expected", expected.getCause().getMessage());
        }
        connection.onClose();
    }

    @Test
    public void pushedRecordsAreCheckedAgainstTheConnection() throws Exception {
        HolePunchHost a = host();
        HolePunchHost b = host();
        HolePunchHost other = host();
        BlockingQueue<Object> checked = new LinkedBlockingQueue<>();
        // The original push handler is kept so that the wrapper can delegate both negotiation and
        // message handling to it.
        IdentifyHandler push = (IdentifyHandler) b.endpoint.protocols.handlers.get("/ipfs/id/push/1.0.0");
        b.endpoint.protocols.handlers.put("/ipfs/id/push/1.0.0", new app.util.ProtocolHandler() {
            public void onMessage(Stream stream, byte[] data) {
                try {
                    push.onMessage(stream, data);
                    // ok is queued only if the real handler returned normally; otherwise the
                    // exception's message is queued, so the test reads the handler's verdict from
                    // checked.
                    checked.add("ok");
                } catch (Exception failed) {
                    checked.add(failed.getMessage());
                }
            }
            public void onClose(Stream stream) { }
            public void onReset(Stream stream) { }
            // Negotiation goes to the real handler, so the stream still agrees on the push
            // protocol.
            public void negotiate(Stream stream) { push.negotiate(stream); }
        });
        PacketHandler connection = dial(a, b);
        // Over the same connection from a, a pushes first its own record and then the other host's
        // record; only the first matches the connection's peer.
        for (HolePunchHost pushed : List.of(a, other)) {
            Recorder recorder = new Recorder();
            Stream stream = ProtocolCallbacks.createStream(connection, recorder);
            stream.write(ProtoUtil.writeDelimitedWithStrings(pushed.getIdentify(),
                    "/multistream/1.0.0", "/ipfs/id/push/1.0.0"), true);
            // The recorder hears the accepted protocol token and then the close, before the
            // verdict is read from checked.
            assertEquals("/ipfs/id/push/1.0.0", recorder.next());
            assertEquals("close", recorder.next());
            assertEquals(pushed == a ? "ok" : "PeerId is not what is expected", checked.poll(5, TimeUnit.SECONDS));
        }
        connection.onClose();
    }

    /**
     * r plays the relay: b dialed it, and r opens a stream to b for a stop request. Then r plays
     * the other peer a of the relayed stream in the hole punching exchange.
     */
    @Test
    public void stopThenHolePunching() throws Exception {
        HolePunchHost a = host();
        HolePunchHost b = host();
        HolePunchHost r = host();
        PacketHandler connection = dial(b, r);
        // The test acts through r's server-side connection to b, so that streams opened from r
        // reach b's protocol handlers.
        QuicConnection relay = accepted(r, b.getPeerId());
        // Both tokens go in front of each stop request, so every new stream negotiates the stop
        // protocol first.
        byte[] stop = ProtoUtil.writeStrings("/multistream/1.0.0", "/libp2p/circuit/relay/0.2.0/stop");

        // a request without a peer
        Recorder malformed = new Recorder();
        ProtocolCallbacks.createStream(relay, malformed).write(
                ProtoUtil.concatBytes(stop, delimited(bytes(0x08, 0x00))), false);
        assertEquals("/multistream/1.0.0", malformed.next());
        assertEquals("/libp2p/circuit/relay/0.2.0/stop", malformed.next());
        // b still echoes both tokens, then answers the request without a peer with this exact
        // rejection.
        assertArrayEquals(bytes(0x08, 0x01, 0x20, 0x90, 0x03), (byte[]) malformed.next());

        // CONNECT with peer {id = a}
        Recorder recorder = new Recorder();
        Stream stream = ProtocolCallbacks.createStream(relay, recorder);
        byte[] id = a.getPeerId().bytes;
        // Wraps a's id bytes behind a key byte and a one-byte length. Like delimited, this needs
        // an id shorter than 128 bytes.
        byte[] peer = ProtoUtil.concatBytes(bytes(0x0a, id.length), id);
        stream.write(ProtoUtil.concatBytes(stop,
                delimited(ProtoUtil.concatBytes(bytes(0x08, 0x00, 0x12, peer.length), peer))), false);
        assertEquals("/multistream/1.0.0", recorder.next());
        assertEquals("/libp2p/circuit/relay/0.2.0/stop", recorder.next());
        assertArrayEquals(bytes(0x08, 0x01, 0x20, 0x64), (byte[]) recorder.next());
        // The stream as b sees it is found in b's connection under the same stream id; b's stop
        // handler tagged it with a's peer id as PEER.
        Stream relayed = (Stream) connection.streams.get(stream.streamId);
        assertEquals(a.getPeerId(), relayed.getAttribute("PEER"));

        // a opens dcutr; b sends CONNECT with its own address
        stream.write(ProtoUtil.writeStrings("/libp2p/dcutr"), false);
        // The same stream, now played as a, negotiates dcutr; b must accept the token before
        // sending its own CONNECT.
        assertEquals("/libp2p/dcutr", recorder.next());
        byte[] own = b.localPeer.get().bytes;
        assertArrayEquals(ProtoUtil.concatBytes(bytes(0x08, 0x64, 0x12, own.length), own),
                (byte[]) recorder.next());
        // a answers CONNECT with its address; b answers SYNC and dials it, on a thread that ends
        // with the dial
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        byte[] address = a.localPeer.get().bytes;
        stream.write(delimited(ProtoUtil.concatBytes(bytes(0x08, 0x64, 0x12, address.length), address)), false);
        // After a's CONNECT, b answers with these exact SYNC bytes.
        assertArrayEquals(bytes(0x08, 0xac, 0x02), (byte[]) recorder.next());
        // Waits until a has accepted a direct connection from b, so b's dial reached a's address.
        accepted(a, b.getPeerId());
        // Each thread that appeared after the snapshot and is inside a connect task or waiting on
        // a LinkedBlockingQueue must end within 5 s; this checks that the dial's thread does not
        // linger.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String stack = Arrays.toString(thread.getStackTrace());
            if (!before.contains(thread) && (stack.contains("ConnectTask") || stack.contains("LinkedBlockingQueue"))) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }

        // A fresh handler for b is fed messages directly on the relayed stream to check its two
        // rejections.
        HolePunchHandler handler = new HolePunchHandler(b);
        try {
            // These are the same bytes as the SYNC reply above, sent where a CONNECT is due.
            handler.onMessage(relayed, bytes(0x08, 0xac, 0x02));
            fail();
        } catch (Exception expected) {
            assertEquals("[A] send wrong message connect type, abort", expected.getMessage());
        }
        try {
            // This has the same leading bytes as the CONNECT messages above, but no address field.
            handler.onMessage(relayed, bytes(0x08, 0x64));
            fail();
        } catch (Exception expected) {
            assertEquals("[A] send no observed addresses, abort", expected.getMessage());
        }
        connection.onClose();
    }

    /**
     * A dial from the host's own socket, as hole punching makes it, is read by the endpoint's one
     * receive loop: it connects at once, no packet of ten identify round trips goes astray, and
     * closing it leaves the socket to the host.
     */
    @Test
    public void aDialFromTheHostsSocketIsReadByItsEndpoint() throws Exception {
        HolePunchHost a = host();
        HolePunchHost b = host();
        long start = System.currentTimeMillis();
        // Dials from b's own endpoint socket, so replies to this connection arrive on the socket
        // that b's dispatcher already reads.
        PacketHandler connection = QuicConnector.connectWithSocket(b, a.localPeer.get(), new FlagFrame(false),
                b.config.credentials, b.network(), b.endpoint.socket);
        for (int i = 0; i < 10; i++) {
            assertEquals(a.getPeerId(), IdentifyProtocol.requestIdentify(b.getPeerId(), connection)
                    .get(5, TimeUnit.SECONDS).peerId);
        }
        // Ten round trips within 3 s show the connection was usable at once.
        assertTrue(System.currentTimeMillis() - start < 3000);
        ReceivedTracker received = connection.receivedTrackers[PacketSpace.App.ordinal()];
        // If packet numbers start at 0 and each is recorded once, equal counts mean none was lost;
        // for example, largest 41 with 42 numbers recorded.
        assertEquals(received.largestPacketNumber.get() + 1, received.packetNumbers.size());
        // The loop passes only if the endpoint's table holds no connection other than this one.
        for (DatagramHandler handler : b.endpoint.connections.values()) {
            assertTrue(handler == connection);
        }
        connection.onClose();
        // Closing the connection must neither close the shared socket nor leave an entry in the
        // endpoint's table.
        assertFalse(b.endpoint.socket.isClosed());
        assertTrue(b.endpoint.connections.isEmpty());
    }
}
