package transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.elnedor.Multihash;
import app.elnedor.Network;
import app.elnedor.Peer;
import app.elnedor.Protocol;
import app.util.CloseableRelayHost;
import app.util.ExtendedRelayHost;
import app.util.Identity;
import app.util.ProtoUtil;
import app.util.ProtocolHandler;
import app.util.StopHandler;
import crypto.pb.Crypto$PublicKey;
import elnedor.PeerCollection;
import host.NetworkInfo;
import host.PeerStore;
import host.Response;
import identify.IdentifyHandler;
import identify.IdentifyProtocol;
import identify.pb.IdentifyOuterClass$Identify;
import keys.KeyUtil;
import holepunch.HolePunchHandler;
import quic.AbstractStream;
import quic.DatagramHandler;
import quic.ProtocolCallbacks;
import quic.QuicEndpoint;
import quic.QuicVersion;
import quic.ServerConnection;
import quic.Stream;
import security.Credentials;
import server.AddressResolver;
import server.ServerTrustManager;

/**
 * A node's host: the QUIC endpoint on its socket, and the protocols it serves. On every stream, of
 * a connection a peer opened or one this host dialed, a multistream token other than the header
 * binds the handler registered for it (negotiate), and the messages that follow, the close and the
 * reset go to that handler.
 */
public final class HolePunchHost implements ExtendedRelayHost, CloseableRelayHost, ProtocolCallbacks {
    // the stream attribute that holds the bound ProtocolHandler
    public static final String PROTOCOL = "PROTOCOL";

    public final HostConfig config;
    public final QuicEndpoint endpoint;
    // this host's own address, as peers are told in hole punching
    public final AtomicReference<Peer> localPeer = new AtomicReference<>();
    public final AtomicReference<Network> network = new AtomicReference<>(new Network(null));

    public HolePunchHost(HostConfig config, DatagramSocket socket) {
        this.config = config;
        Credentials credentials = config.credentials;
        try {
            this.endpoint = new QuicEndpoint(socket, new ServerTrustManager(),
                    credentials.privateKey.getEncoded(), credentials.certificate.getEncoded(),
                    new ArrayList<>(List.of(QuicVersion.V1, QuicVersion.V2)), new AddressResolver(this));
        } catch (CertificateEncodingException exception) {
            throw new IllegalStateException(exception);
        }
        Map protocols = endpoint.protocols.handlers;
        protocols.put("/multistream/1.0.0", new StopHandler(0));
        protocols.put("/ipfs/id/1.0.0", new IdentifyHandler(this, 0));
        protocols.put("/ipfs/id/push/1.0.0", new IdentifyHandler(this, 1));
        protocols.put("/libp2p/circuit/relay/0.2.0/stop", new StopHandler(1));
        protocols.put("/libp2p/dcutr", new HolePunchHandler(this));
        for (Peer peer : getMultiaddrs()) {
            localPeer.set(peer);
            break;
        }
    }

    public Supplier<Network> network() {
        return network::get;
    }

    /**
     * The socket's address, or every address of the interfaces that are up when it listens on
     * all of them (link-local IPv6 left out), as /ip4|ip6/address/udp/port/quic-v1.
     */
    public PeerCollection getMultiaddrs() {
        PeerCollection peers = new PeerCollection();
        try {
            List<InetAddress> addresses = new ArrayList<>();
            InetAddress bound = endpoint.socket.getLocalAddress();
            if (bound.isAnyLocalAddress()) {
                for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (face.isUp()) {
                        addresses.addAll(Collections.list(face.getInetAddresses()));
                    }
                }
            } else {
                addresses.add(bound);
            }
            for (InetAddress address : addresses) {
                if (address.isLinkLocalAddress()) {
                    continue;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Protocol.writeCode(address instanceof Inet4Address ? Protocol.IP4 : Protocol.IP6, bytes);
                bytes.write(address.getAddress());
                Protocol.writeCode(Protocol.UDP, bytes);
                Protocol.writePort(endpoint.socket.getLocalPort(), bytes);
                Protocol.writeCode(Protocol.QUIC_V1, bytes);
                peers.add(new Peer(getPeerId(), bytes.toByteArray()));
            }
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        return peers;
    }

    @Override
    public Multihash getPeerId() {
        return config.peerId;
    }

    /**
     * The peer ids of the connections peers opened to this host.
     */
    @Override
    public HashSet getPeers() {
        HashSet<Multihash> peers = new HashSet<>();
        for (DatagramHandler handler : endpoint.connections.values()) {
            if (handler instanceof ServerConnection && ((ServerConnection) handler).peerId != null) {
                peers.add(((ServerConnection) handler).peerId);
            }
        }
        return peers;
    }

    // The host keeps no response, peer store, network info or signed record of its own.
    @Override
    public Response getResponse() {
        return null;
    }

    @Override
    public PeerStore getPeerStore() {
        return null;
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        return null;
    }

    @Override
    public Identity getRecord() {
        return null;
    }

    /**
     * This host's identify record: its key, its listen addresses and the protocols it serves.
     */
    @Override
    public IdentifyOuterClass$Identify getIdentify() {
        try {
            Crypto$PublicKey key = Crypto$PublicKey.parseFrom(
                    KeyUtil.marshalPublicKey(config.credentials.keyPair.getPublic()));
            Set<String> protocols = new TreeSet<String>(endpoint.protocols.handlers.keySet());
            return IdentifyProtocol.buildIdentifyMessage(key, protocols, getMultiaddrs());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public void close() {
        endpoint.dispatcher.stopped = true;
        endpoint.socket.close();
    }

    /**
     * A token no handler is registered for is refused with "na".
     */
    @Override
    public void onProtocol(AbstractStream stream, String token) throws Exception {
        Stream s = (Stream) stream;
        ProtocolHandler handler = (ProtocolHandler) endpoint.protocols.handlers.get(token);
        if (handler == null) {
            s.write(ProtoUtil.writeStrings("na"), false);
            return;
        }
        // the header only opens the negotiation; the token after it chooses the protocol
        if (!token.equals("/multistream/1.0.0")) {
            s.attributes.put(PROTOCOL, handler);
        }
        handler.negotiate(s);
    }

    @Override
    public void onMessage(AbstractStream stream, byte[] data) throws Exception {
        ProtocolHandler handler = (ProtocolHandler) ((Stream) stream).getAttribute(PROTOCOL);
        if (handler == null) {
            throw new Exception("message before any protocol");
        }
        handler.onMessage((Stream) stream, data);
    }

    @Override
    public void onClose(AbstractStream stream) {
        ProtocolHandler handler = (ProtocolHandler) ((Stream) stream).getAttribute(PROTOCOL);
        if (handler != null) {
            handler.onClose((Stream) stream);
        }
    }

    @Override
    public void onReset(AbstractStream stream) {
        ProtocolHandler handler = (ProtocolHandler) ((Stream) stream).getAttribute(PROTOCOL);
        if (handler != null) {
            handler.onReset((Stream) stream);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // the stream is aborted already
    }
}
