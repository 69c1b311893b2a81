/*
 * Exercises packet encryption and decoding. Initial keys derived from a fixed destination id are
 * compared with known values for both versions. Initial, Handshake and short-header packets
 * written by one side are decrypted by the other, raw frame bytes are parsed, and a key-phase
 * change or a flipped byte is detected. keyed gives a client and a server identical secrets, so
 * one side's send keys for a space are the other side's receive keys. readLong and readShort split
 * off the header before handing the rest to PacketCodec.
 */
package quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.engine.TrafficSecrets;
import transport.DecryptionException;

public class PacketCodecTest {
    /**
     * The expected keys in initialKeysAreTheRfcOnes are derived from these bytes, so changing them
     * breaks those assertions.
     */
    static final byte[] DESTINATION = {(byte) 0x83, (byte) 0x94, (byte) 0xc8, (byte) 0xf0, 0x3e, 0x51, 0x57, 0x08};
    static final byte[] SOURCE = {1, 2, 3, 4, 5, 6, 7, 8};
    static final byte[] DATA = "client hello bytes".getBytes();

    /**
     * Parses two hex digits per byte, so "1f36" becomes {0x1f, 0x36}. A trailing odd digit is
     * ignored.
     */
    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Both roles get the same fixed 32-byte secrets, the hash length of the SHA-256 suite, so a
     * client and a server built here can read each other's Handshake and App packets. No early
     * secret is given.
     */
    static ConnectionBase keyed(EndpointRole role) {
        ConnectionBase connection = new ConnectionBase(QuicVersion.V1, role);
        // Initial keys come from the destination id alone, before any TLS secret exists.
        connection.deriveInitialKeys(DESTINATION);
        TrafficSecrets secrets = new TrafficSecrets() {
            public byte[] getClientEarlyTrafficSecret() { return null; }
            public byte[] getClientHandshakeTrafficSecret() { return hex("11".repeat(32)); }
            public byte[] getServerHandshakeTrafficSecret() { return hex("22".repeat(32)); }
            public byte[] getClientApplicationTrafficSecret() { return hex("33".repeat(32)); }
            public byte[] getServerApplicationTrafficSecret() { return hex("44".repeat(32)); }
        };
        connection.computeKeys(PacketSpace.Handshake, secrets, CipherSuite.TLS_AES_128_GCM_SHA256);
        connection.computeKeys(PacketSpace.App, secrets, CipherSuite.TLS_AES_128_GCM_SHA256);
        return connection;
    }

    /**
     * Returns the first CRYPTO frame and skips any others. A packet without one throws
     * NoSuchElementException, which fails the test.
     */
    static ReceivedCryptoFrame onlyCrypto(Packet packet) {
        return (ReceivedCryptoFrame) Arrays.stream(packet.getFrames())
                .filter(frame -> frame.frameType() == FrameType.CryptoFrame).findFirst().orElseThrow();
    }

    /**
     * Bits 4 and 5 of the first byte hold the long-header packet type. 0 picks the Initial parser
     * and anything else the Handshake one, so only those two types can be read here.
     */
    static Packet readLong(byte[] datagram, PacketKeys keys) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        byte flags = buffer.get();
        QuicVersion version = new QuicVersion(buffer.getInt());
        EncryptedPacket header = ((flags & 0x30) >> 4) == 0
                ? PacketCodec.parseInitialPacket(buffer, flags, 0, version)
                : PacketCodec.parseHandshakePacket(buffer, flags, 0, version);
        // -1 is passed as the largest packet number received so far.
        return PacketCodec.unprotect(header, buffer, keys, -1, null);
    }

    static Packet readShort(byte[] datagram, PacketKeys keys) throws Exception {
        return readShort(datagram, keys, -1);
    }

    /**
     * A short header carries no length or version, so the header object is built by hand. It uses
     * the App space and the 8-byte destination id that follows the flags, and the whole remainder
     * is the protected payload. largestReceived steers how a truncated packet number is expanded.
     */
    static Packet readShort(byte[] datagram, PacketKeys keys, long largestReceived) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        byte flags = buffer.get();
        byte[] destination = new byte[8];
        buffer.get(destination);
        EncryptedPacket header = new EncryptedPacket(PacketSpace.App, QuicVersion.V1, flags, 0, destination, null, null);
        return PacketCodec.unprotectPayload(header, buffer, buffer.remaining(), keys, largestReceived, null);
    }

    @Test
    public void initialKeysAreTheRfcOnes() {
        ConnectionBase client = keyed(EndpointRole.Client);
        // On a client, sendKeys gives its own keys and getKeys the keys it decrypts with, which
        // are the server's.
        PacketKeys keys = client.sendKeys(PacketSpace.Initial);
        assertArrayEquals(hex("1f369613dd76d5467730efcbe3b1a22d"), keys.key.getEncoded());
        assertArrayEquals(hex("fa044b2f42a3fd3b46fb255c"), keys.iv);
        PacketKeys server = client.getKeys(PacketSpace.Initial);
        assertArrayEquals(hex("cf3a5331653c364c88f0f379b6067e37"), server.key.getEncoded());
        assertArrayEquals(hex("0ac1493ca1905853b0bba03e"), server.iv);

        // QUIC v2 (RFC 9369, appendix A)
        ConnectionBase v2 = new ConnectionBase(QuicVersion.V2, EndpointRole.Client);
        v2.deriveInitialKeys(DESTINATION);
        assertArrayEquals(hex("8b1a0bc121284290a29e0971b5cd045d"), v2.sendKeys(PacketSpace.Initial).key.getEncoded());
        assertArrayEquals(hex("91f73e2351d8fa91660e909f"), v2.sendKeys(PacketSpace.Initial).iv);
        assertArrayEquals(hex("82db637861d55e1d011f19ea71d5d2a7"), v2.getKeys(PacketSpace.Initial).key.getEncoded());
    }

    @Test
    public void packetsWrittenAreReadBack() throws Exception {
        ConnectionBase client = keyed(EndpointRole.Client);
        ConnectionBase server = keyed(EndpointRole.Server);
        CryptoFrame[] frames = {CryptoFrame.crypto(0, DATA)};

        // Written with the client's send keys and read with the server's receive keys. These match
        // because both connections were keyed alike.
        Packet initial = readLong(new InitialPacket(QuicVersion.V1, DESTINATION, SOURCE, frames, 0)
                .write(client.sendKeys(PacketSpace.Initial)), server.getKeys(PacketSpace.Initial));
        assertEquals(PacketSpace.Initial, initial.getSpace());
        assertArrayEquals(DATA, onlyCrypto(initial).data());
        assertArrayEquals(SOURCE, initial.getHeader().sourceId);

        // The server answers with the ids swapped. Packet number 300 checks that a number above
        // one byte comes back whole.
        Packet handshake = readLong(new HandshakePacket(300, QuicVersion.V1, SOURCE, DESTINATION, frames)
                .write(server.sendKeys(PacketSpace.Handshake)), client.getKeys(PacketSpace.Handshake));
        assertEquals(PacketSpace.Handshake, handshake.getSpace());
        assertEquals(300, handshake.getPacketNumber());
        assertArrayEquals(DATA, onlyCrypto(handshake).data());

        Packet app = readShort(new ShortHeaderPacket(7, QuicVersion.V1, SOURCE, frames)
                .write(client.sendKeys(PacketSpace.App)), server.getKeys(PacketSpace.App));
        assertEquals(7, app.getPacketNumber());
        // The packet used the reader's current keys, so no key update is reported.
        assertTrue(!app.hasUpdatedKeys());
        assertArrayEquals(DATA, onlyCrypto(app).data());

        // the truncated number 5 after 2^32 - 2 is read a window up, past 2^32
        long number = (1L << 32) + 5;
        // With 2^32 - 2 = 4294967294 received, the next expected number is 4294967295. The sent
        // 4294967301 lies 6 above it, so among all numbers sharing its low bits the reader picks
        // this one.
        Packet wrapped = readShort(new ShortHeaderPacket(number, QuicVersion.V1, SOURCE, frames)
                .write(client.sendKeys(PacketSpace.App)), server.getKeys(PacketSpace.App), (1L << 32) - 2);
        assertEquals(number, wrapped.getPacketNumber());
    }

    @Test
    public void framesAreReadFromTheirBytes() throws Exception {
        // 10 to 8 acknowledged, 7 and 6 not, then 5 and 4
        AckRangesFrame ack = FrameCodec.readAckFrame(ByteBuffer.wrap(new byte[]{10, 0, 1, 2, 1, 1}), null);
        // Traced: largest 10, delay 0, one further range, and a first range of 2 give 10 to 8. A
        // gap of 1 gives a next largest of 8 - 1 - 2 = 5, and a range of 1 gives 5 to 4. The
        // result is returned as largest and smallest pairs.
        assertArrayEquals(new long[]{10, 8, 5, 4}, ack.ranges());

        // a DATAGRAM without length takes the rest of the packet after its type
        ByteBuffer datagram = ByteBuffer.wrap(new byte[]{0x30, 1, 2, 3});
        // The type byte is read off first, as a caller of readDatagramFrame does.
        assertArrayEquals(new byte[]{1, 2, 3}, FrameCodec.readDatagramFrame(datagram.get(), datagram).data);

        // one STREAM frame, without and with its length, is equal and hashes alike
        StreamFrame bare = FrameCodec.readStreamFrame((byte) 0x09, ByteBuffer.wrap(new byte[]{4, 1, 2}));
        // Type 0x09 sets only the FIN bit, and 0x0b adds the length bit. Its bytes are therefore
        // stream id 4, length 2, then data {1, 2}: the same frame as the bare one.
        StreamFrame sized = FrameCodec.readStreamFrame((byte) 0x0b, ByteBuffer.wrap(new byte[]{4, 2, 1, 2}));
        assertEquals(bare, sized);
        assertEquals(bare.hashCode(), sized.hashCode());
    }

    @Test
    public void aKeyUpdateIsFollowed() throws Exception {
        ConnectionBase client = keyed(EndpointRole.Client);
        ConnectionBase server = keyed(EndpointRole.Server);
        // Sending with the next generation of keys flips the key phase. The reader notices the
        // bit, derives the next keys itself and hands them back with key phase 1.
        PacketKeys next = PacketKeys.computeNextKeys(QuicVersion.V1, client.sendKeys(PacketSpace.App));
        Packet app = readShort(new ShortHeaderPacket(8, QuicVersion.V1, SOURCE,
                new CryptoFrame[]{CryptoFrame.crypto(0, DATA)}).write(next), server.getKeys(PacketSpace.App));
        assertTrue(app.hasUpdatedKeys());
        assertEquals(1, app.getUpdatedKeys().keyPhase);
        assertArrayEquals(next.key.getEncoded(), app.getUpdatedKeys().key.getEncoded());
        assertArrayEquals(DATA, onlyCrypto(app).data());
    }

    @Test
    public void aChangedByteFailsDecryption() throws Exception {
        ConnectionBase client = keyed(EndpointRole.Client);
        ConnectionBase server = keyed(EndpointRole.Server);
        byte[] datagram = new ShortHeaderPacket(9, QuicVersion.V1, SOURCE,
                new CryptoFrame[]{CryptoFrame.crypto(0, DATA)}).write(client.sendKeys(PacketSpace.App));
        // The last byte lies in the authentication tag, so flipping one bit must make decryption
        // throw DecryptionException. fail() throws an AssertionError, which the catch does not
        // absorb.
        datagram[datagram.length - 1] ^= 1;
        try {
            readShort(datagram, server.getKeys(PacketSpace.App));
            fail();
        } catch (DecryptionException expected) {
        }
    }
}
