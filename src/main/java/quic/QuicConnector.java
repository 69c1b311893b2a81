/*
 * Opens a client connection to a peer. It picks a TLS server name from the peer's address and
 * resolves DNS-based addresses to concrete ones carrying the same peer id. It then builds a
 * PacketHandler on a UDP socket, starts its receive and send threads, begins the handshake and
 * waits up to five seconds for it to finish. connect creates the socket itself and closes it if
 * anything fails, while connectWithSocket uses a socket the caller supplies. Failures leave
 * connectWithSocket through sneakyThrow, so checked exceptions such as ConnectException,
 * TimeoutException and InterruptedException reach the caller although its signature declares none.
 */
package quic;

import errors.ErrorCode;
import elnedor.IpAddress;
import app.elnedor.Multihash;
import app.elnedor.Network;
import app.elnedor.Peer;
import elnedor.PeerCollection;
import app.elnedor.Protocol;
import resolver.Resolver;
import security.CallbackAdapter;
import security.Credentials;
import security.Identity;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import util.ByteUtils;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public abstract class QuicConnector {


    public static final int ZERO_FLAGS = 0;

    static {
        new AtomicInteger(0);
        new AtomicInteger(0);
    }

    public static PacketHandler connect(ConnectionCallbacks handler,
                                        Peer peer, FlagFrame options,
                                        Credentials credentials,
                                        Supplier<Network> networkSupplier)
            throws ConnectException {

        long start = System.currentTimeMillis();

        DatagramSocket socket;
        try {
            // The no-argument constructor binds to any free local port.
            socket = new DatagramSocket();
        } catch (SocketException exception) {
            throw new ConnectException(exception.getMessage());
        }
        try {
            return connectWithSocket(handler, peer, options, credentials, networkSupplier, socket);
        } catch (Throwable throwable) {
            // the socket bound here is closed again when the connect fails
            socket.close();
            throw throwable;
        }
    }

    public static PacketHandler connectWithSocket(ConnectionCallbacks handler,
                                                  Peer peer, FlagFrame options,
                                                  Credentials credentials,
                                                  Supplier<Network> networkSupplier,
                                                  DatagramSocket socket) {
        try {
            String sni;
            // Peers whose transport is in Peer.TRANSPORTS use a DNS name component of their
            // address as the server name. Other peers use their IP component, whose getHostName
            // may perform a reverse lookup. A missing component fails with NullPointerException.
            if (Peer.TRANSPORTS.contains(peer.getTransport())) {
                sni = Protocol.readUntil(com.google.protobuf.CodedInputStream
                                .newInstance(peer.bytes),
                        Set.of(Protocol.DNS, Protocol.DNS4,
                                Protocol.DNS6, Protocol.DNSADDR));
                Objects.requireNonNull(sni);
            } else {
                InetAddress inetAddress = Protocol.readUntil(com.google.protobuf.CodedInputStream
                        .newInstance(peer.bytes), Set.of(Protocol.IP4, Protocol.IP6));
                Objects.requireNonNull(inetAddress);
                sni = inetAddress.getHostName();
            }


            // The chosen result replaces peer, so the address, port and peer id used below all
            // come from it.
            if (peer.needsResolution()) {
                ExecutorService executor = Resolver.EXECUTOR;
                PeerCollection candidates = new PeerCollection();
                Set<Peer> peers;
                if (peer.needsResolution()) {
                    Network network = networkSupplier.get();
                    HashSet<Peer> resolved = new HashSet<>();
                    peers = resolved;
                    if (peer.needsResolution()) {
                        String host = peer.getDnsHost();
                        Objects.requireNonNull(host);
                        try {
                            Multihash peerId = peer.peerId;
                            for (Peer entry : Resolver.resolveAddresses(network, host, new HashSet<>())) {
                                // Resolved entries whose peer id differs from the dialed peer's
                                // are dropped, so a name that points at another identity yields no
                                // candidate.
                                if (Objects.equals(entry.peerId, peerId)) {
                                    resolved.add(entry);
                                }
                            }
                        } catch (Throwable ignored) {
                            // a failed lookup leaves the set empty
                        }
                    }
                } else {
                    peers = Set.of(peer);
                }
                candidates.addAll(peers);
                Peer resolvePeer = Resolver.selectPeer(candidates);
                // An empty candidate set, including one left empty by a failed lookup, ends the
                // connect here.
                if (resolvePeer == null) {
                    throw new ConnectException("no addresses left");
                } else {
                    peer = resolvePeer;
                }
            }
            InetSocketAddress socketAddress;
            try {
                socketAddress = new InetSocketAddress(peer.getHostAddress(),
                        peer.getPort());
            } catch (UnknownHostException e) {
                throw new ConnectException(e.getMessage());
            }


            // Initial handshake RTT estimate handed to the handler: 100 for IPv4 targets and 500
            // for all others.
            int handshakeRTT = 100;
            if (!IpAddress.isIpv4(socketAddress.getAddress())) {
                handshakeRTT = 500;
            }

            PacketHandler connection = new PacketHandler(sni, peer.peerId, socketAddress,
                    handshakeRTT, List.of(CipherSuite.TLS_AES_128_GCM_SHA256),
                    new Identity(peer.peerId), credentials.certificate,
                    credentials.privateKey, socket, new ErrorCode(3),
                    new CallbackAdapter(handler, 1));


            var connectionState = connection.connectionState;

            var connectionIds = connection.idState.connectionIds;
            // When there are no connection ids, the destination id is the empty byte array.
            connection.setDestinationId(connectionIds != null
                    ? connectionIds.getDestinationId() : ByteUtils.EMPTY);

            // The receive loop and sender run before the handshake starts so its first replies are
            // read. On an endpoint's socket the endpoint's loop reads them, routed by our id.
            ConnectionListener listener = connection.idState.listener;
            if (listener != null) {
                listener.onConnected(connection, connection.idState.connectionId);
            } else {
                connection.socketLoop.thread.start();
            }
            connection.senderThread.start();

            // The Initial crypto stream's lock holds a quick ServerHello back from the engine until
            // the start has returned and the engine waits for it.
            try {

                synchronized (connection.cryptoStreams[PacketSpace.Initial.ordinal()]) {
                    connection.handshake.start();
                }

            } catch (Throwable throwable) {
                throw new ConnectException("Handshake start failed "
                        + throwable.getMessage());
            }

            // Each failure path below sets Failed and calls close and then onClose before
            // throwing, so no half-open handler is returned.
            try {
                boolean success = connection.handshakeDone.await(
                        5, TimeUnit.SECONDS);
                if (!success) {
                    connectionState.set(ConnectionState.Failed);
                    connection.close();
                    connection.onClose();
                    throw new TimeoutException("Connection timed out after "
                            + 5 + " s");
                } else {
                    // A signalled handshakeDone alone does not mean success; only a Connected or
                    // Confirmed state counts.
                    if (connectionState.get() != ConnectionState.Connected
                            && connectionState.get() != ConnectionState.Confirmed) {
                        connectionState.set(ConnectionState.Failed);
                        connection.close();
                        connection.onClose();
                        throw new ConnectException("Handshake error");
                    }
                }
            } catch (InterruptedException e) {
                connectionState.set(ConnectionState.Failed);
                connection.close();
                connection.onClose();
                throw e;
            }

            // With options enabled, the ack timer starts from now and a pending flush is
            // requested.
            if (options.enabled) {
                connection.lastAckTime.set(System.currentTimeMillis());
                connection.flushPending.set(true);
            }


            return connection;
        } catch (Throwable throwable) {
            // sneakyThrow always throws; writing throw in front of the call only satisfies the
            // compiler's flow analysis.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast is erased at run time, so the original Throwable is thrown unchanged
        // whatever its type.
        throw (T) throwable;
    }

}
