/*
 * Exercises binary multiaddr handling in Protocol and Peer. Addresses are built with Protocol's
 * own code, port, string and multihash writers, then read back with readUntil, trimmed with
 * encodeUntilPeer, parsed into Peer objects and, for DNS names, resolved through Network. The
 * tests fix the exact leading bytes of one address, which components make an address usable, and
 * which names are looked up and which are left for later.
 */
package app.elnedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;

public class ProtocolTest {

    /**
     * Shared peer id; it is both the trailing /p2p component and the id passed in, so
     * encodeUntilPeer and Peer.create see a matching peer.
     */
    static final Multihash ID = MultiformatsTest.peerId(1);

    // a multiaddr: each component as code then value, built with Protocol's own writers
    static byte[] addr(Object... parts) throws IOException {
        // Each part is matched by its runtime type, and a part of any other type writes nothing; a
        // byte[] is copied as is, which lets a whole earlier address be nested inside a longer
        // one.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Protocol) Protocol.writeCode((Protocol) part, output);
            if (part instanceof byte[]) output.write((byte[]) part);
            if (part instanceof Integer) Protocol.writePort((Integer) part, output);
            if (part instanceof String) Protocol.writeString(output, (String) part);
            if (part instanceof Multihash) Protocol.writeMultihash((Multihash) part, output);
        }
        return output.toByteArray();
    }

    static CodedInputStream in(byte[] bytes) {
        return CodedInputStream.newInstance(bytes);
    }

    @Test
    public void componentsAreReadAndReencodedUpToThePeer() throws Exception {
        byte[] address = addr(Protocol.IP4, new byte[]{127, 0, 0, 1}, Protocol.UDP, 4001, Protocol.QUIC_V1);
        byte[] full = addr(address, Protocol.P2P, ID);
        // Port 4001 appears as the two big-endian bytes 0x0f, 0xa1 (15 × 256 + 161 = 4001); a
        // change to how any code, address or port is written breaks this prefix.
        assertArrayEquals(new byte[]{0x04, 127, 0, 0, 1, (byte) 0x91, 0x02, 0x0f, (byte) 0xa1,
                (byte) 0xcd, 0x03, (byte) 0xa5, 0x03, 0x26}, java.util.Arrays.copyOf(full, 14));

        // readUntil returns the value of the first component whose protocol is in the set: the
        // port as an Integer, the IPv4 address as an InetAddress, the peer as a Multihash.
        assertEquals(Integer.valueOf(4001), Protocol.readUntil(in(full), Set.of(Protocol.UDP)));
        assertEquals(InetAddress.getLoopbackAddress(), Protocol.readUntil(in(full), Set.of(Protocol.IP4)));
        assertEquals(ID, Protocol.readUntil(in(full), Set.of(Protocol.P2P)));
        assertNull(Protocol.readUntil(in(full), Peer.TRANSPORTS));
        // When the trailing peer id equals the one given, it is cut off and only the dialable part
        // is returned.
        assertArrayEquals(address, Protocol.encodeUntilPeer(in(full), ID));
        // another peer's id is written back
        assertArrayEquals(full, Protocol.encodeUntilPeer(in(full), MultiformatsTest.peerId(2)));

        Peer peer = Peer.create(ID, full);
        assertEquals("/ip4/127.0.0.1/udp/4001/quic-v1/p2p/" + ID, peer.toString());
        assertEquals(4001, peer.getPort());
        assertEquals(InetAddress.getLoopbackAddress(), peer.getHostAddress());
        assertEquals(Protocol.IP4, peer.getTransport());
        // The empty ByteString yields no peer, so only the one from the full address is left.
        assertEquals(List.of(peer), List.copyOf(Peer.createAll(ID,
                List.of(ByteString.copyFrom(full), ByteString.EMPTY))));
    }

    @Test
    public void addressesThatCannotBeDialledAreDropped() throws Exception {
        byte[] ip6 = new byte[16];
        ip6[15] = 1;
        // no udp
        assertEquals(0, Protocol.encodeUntilPeer(in(addr(Protocol.IP6, ip6, Protocol.QUIC_V1)), ID).length);
        // not starting with an ip or dns part
        assertEquals(0, Protocol.encodeUntilPeer(in(addr(Protocol.UDP, 1)), ID).length);
        // tcp (code 6) is unknown
        assertEquals(0, Protocol.encodeUntilPeer(in(new byte[]{0x04, 1, 2, 3, 4, 0x06, 0, 80}), ID).length);
        assertNull(Peer.create(ID, new byte[0]));
        // ip6 is skipped whole before the port
        assertEquals(Integer.valueOf(9), Protocol.readUntil(in(addr(Protocol.IP6, ip6, Protocol.UDP, 9)),
                Set.of(Protocol.UDP)));
    }

    @Test
    public void namesAreResolvedOnlyWhereAsked() throws Exception {
        Peer dnsaddr = Peer.create(ID, addr(Protocol.DNSADDR, "example.org", Protocol.P2P, ID));
        assertTrue(dnsaddr.needsResolution());
        assertEquals("example.org", dnsaddr.getDnsHost());

        byte[] dns4 = addr(Protocol.DNS4, "localhost", Protocol.UDP, 5, Protocol.QUIC_V1);
        Peer named = Peer.create(ID, dns4);
        assertFalse(named.needsResolution());
        // Peer.create adds the given peer id to the text form even though the dns4 bytes carry no
        // /p2p part.
        assertEquals("/dns4/localhost/udp/5/quic-v1/p2p/" + ID, named.toString());

        List<Peer> resolved = List.copyOf(Peer.resolveAddresses(ID,
                List.of(ByteString.copyFrom(dns4), ByteString.copyFrom(addr(Protocol.DNSADDR, "example.org"))),
                new Network(null)));
        assertEquals(2, resolved.size());
        assertEquals("/ip4/127.0.0.1/udp/5/quic-v1/p2p/" + ID, resolved.get(0).toString());
        assertEquals(dnsaddr, resolved.get(1));
    }
}
