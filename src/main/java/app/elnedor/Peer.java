/*
 * Holds a peer id and the multiaddr bytes that Protocol.encodeUntilPeer produced. Every getter
 * re-parses those bytes with a fresh stream, so calls share no read position. Lists are built into
 * LinkedHashSets, which drop equal addresses and keep first-seen order. resolveAddresses builds on
 * createAll and rewrites name components into ip components.
 */
package app.elnedor;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import records.RecordBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A peer's address: the binary multiaddr without its /p2p part, and the peer id.
 */
public final class Peer extends RecordBase {

    /**
     * First components whose address is a name, not an ip address.
     */
    public static final Set<Protocol> TRANSPORTS =
            Set.of(Protocol.DNS, Protocol.DNS4, Protocol.DNS6, Protocol.DNSADDR);

    public final Multihash peerId;
    public final byte[] bytes;

    public Peer(Multihash peerId, byte[] bytes) {
        this.peerId = peerId;
        this.bytes = bytes;
    }

    /**
     * Null when the address is not one Protocol.encodeUntilPeer keeps.
     */
    public static Peer create(Multihash peerId, byte[] raw) {
        // An empty result means the address was rejected, and it is signalled by null rather than
        // an exception.
        byte[] bytes = Protocol.encodeUntilPeer(CodedInputStream.newInstance(raw), peerId);
        if (bytes.length == 0) {
            return null;
        }
        return new Peer(peerId, bytes);
    }

    public static AbstractCollection<Peer> createAll(Multihash peerId, List<ByteString> addresses) {
        // Two addresses are duplicates when both the peer id and the bytes are equal; the first
        // one seen keeps its place.
        LinkedHashSet<Peer> peers = new LinkedHashSet<>();
        for (ByteString address : addresses) {
            Peer peer = create(peerId, address.toByteArray());
            if (peer != null) {
                peers.add(peer);
            }
        }
        return peers;
    }

    /**
     * Like createAll, but dns, dns4 and dns6 names are resolved on the network into ip4 and ip6
     * addresses. A name that does not resolve is dropped; dnsaddr addresses are kept as they are.
     */
    public static AbstractCollection<Peer> resolveAddresses(Multihash peerId, List<ByteString> addresses,
                                                            Network network) {
        LinkedHashSet<Peer> peers = new LinkedHashSet<>();
        for (Peer peer : createAll(peerId, addresses)) {
            Protocol transport = peer.getTransport();
            // Addresses with any other first component, such as ip4 or ip6, pass through
            // unchanged, and so do dnsaddr addresses.
            if (!TRANSPORTS.contains(transport) || transport == Protocol.DNSADDR) {
                peers.add(peer);
                continue;
            }
            try {
                CodedInputStream stream = CodedInputStream.newInstance(peer.bytes);
                // Skips the first component's code so that readValue starts at the name.
                stream.readRawVarint32();
                String host = (String) transport.readValue(stream);
                // The components after the host, such as /udp/4001/quic-v1, are copied once and
                // appended to each resolved address.
                byte[] rest = Arrays.copyOfRange(peer.bytes, stream.getTotalBytesRead(),
                        peer.bytes.length);
                for (InetAddress address : network.getAllByName(host)) {
                    // A dns4 address keeps only IPv4 results and a dns6 address keeps only the
                    // others, while plain dns keeps both. A name with one IPv4 and one IPv6 result
                    // therefore gives two peers under dns and one under dns4 or dns6.
                    if (transport == Protocol.DNS4 && !(address instanceof Inet4Address)
                            || transport == Protocol.DNS6 && address instanceof Inet4Address) {
                        continue;
                    }
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // getAddress returns 4 bytes for IPv4 and 16 for IPv6, which is the value that
                    // follows the ip4 or ip6 code.
                    Protocol.writeCode(address instanceof Inet4Address ?
                            Protocol.IP4 : Protocol.IP6, output);
                    output.write(address.getAddress());
                    output.write(rest);
                    peers.add(new Peer(peerId, output.toByteArray()));
                }
            } catch (IOException ignore) {
                // the name does not resolve
            }
        }
        return peers;
    }

    public Protocol getTransport() {
        try {
            // Only the first component's code is read.
            return Protocol.fromCode(CodedInputStream.newInstance(bytes).readRawVarint32());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * A dnsaddr address names no host and port; its addresses are looked up first.
     */
    public boolean needsResolution() {
        return getTransport() == Protocol.DNSADDR;
    }

    public String getDnsHost() {
        return Protocol.readUntil(CodedInputStream.newInstance(bytes), TRANSPORTS);
    }

    public InetAddress getHostAddress() throws UnknownHostException {
        Object value = Protocol.readUntil(CodedInputStream.newInstance(bytes),
                Set.of(Protocol.IP4, Protocol.IP6, Protocol.DNS, Protocol.DNS4, Protocol.DNS6));
        // An ip4 or ip6 component already holds an InetAddress. A name component is resolved here
        // with InetAddress.getByName on the default network, not through a Network.
        if (value instanceof InetAddress) {
            return (InetAddress) value;
        }
        // Null means none of the listed components was found.
        if (value == null) {
            throw new UnknownHostException("no host in " + this);
        }
        return InetAddress.getByName((String) value);
    }

    public int getPort() {
        Integer port = Protocol.readUntil(CodedInputStream.newInstance(bytes), Set.of(Protocol.UDP));
        // With no udp component, this throws a NullPointerException.
        return Objects.requireNonNull(port);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || Peer.class != o.getClass()) return false;
        Peer that = (Peer) o;
        // The addresses are compared by byte content.
        return Objects.equals(peerId, that.peerId) && Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Peer.class.hashCode() + (Objects.hashCode(peerId) + Arrays.hashCode(bytes)) * 31;
    }

    /**
     * The text multiaddr, e.g. /ip4/127.0.0.1/udp/4001/quic-v1/p2p/12D3Koo...
     */
    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        try {
            CodedInputStream stream = CodedInputStream.newInstance(bytes);
            // Walks the components in order. A component whose size is 0, such as quic-v1 in the
            // example above, prints only its name.
            while (!stream.isAtEnd()) {
                Protocol protocol = Protocol.fromCode(stream.readRawVarint32());
                if (protocol == null) {
                    // An unknown code ends the text at the last known component.
                    break;
                }
                builder.append('/').append(protocol.name);
                if (protocol.size != 0) {
                    Object value = protocol.readValue(stream);
                    builder.append('/').append(value instanceof InetAddress ?
                            ((InetAddress) value).getHostAddress() : value);
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        // The bytes hold no /p2p part, so the peer id is added from the field.
        return builder.append("/p2p/").append(peerId).toString();
    }
}
