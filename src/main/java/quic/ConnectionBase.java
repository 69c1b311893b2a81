/*
 * Holds a connection's packet keys and congestion counters, shared across threads. Initial keys
 * come from deriveInitialKeys, and Handshake and App keys come from computeKeys once TLS yields
 * its secrets. The endpoint role decides which side's keys protect outgoing packets and which open
 * incoming ones. Every value sits in an atomic or volatile field, so threads see the latest keys
 * without locking.
 */
package quic;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.LongUnaryOperator;

import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.engine.TrafficSecrets;

/**
 * The keys of a connection per packet space, and its congestion window (RFC 9002, section 7).
 * getKeys gives the keys that open what the peer sends; sendKeys those that protect what this
 * side sends.
 */
public class ConnectionBase {
    /**
     * Salts for the Initial secret, one per QUIC version; deriveInitialKeys picks one by
     * version.isV2().
     */
    private static final byte[] V1_SALT = hex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
    private static final byte[] V2_SALT = hex("0dede3def700a6db819381be6e269dcbf9bd2ed9");

    public final QuicVersion version;
    public final EndpointRole role;

    /**
     * Initial keys are kept apart from the arrays, so getKeys and sendKeys never read the arrays
     * for the Initial space; each reference stays null until deriveInitialKeys runs.
     */
    public final AtomicReference<PacketKeys> initialSendKeys = new AtomicReference<>();
    public final AtomicReference<PacketKeys> initialReceiveKeys = new AtomicReference<>();
    // Handshake and App keys, indexed by PacketSpace ordinal
    public final AtomicReferenceArray<PacketKeys> sendKeys = new AtomicReferenceArray<>(3);
    public final AtomicReferenceArray<PacketKeys> receiveKeys = new AtomicReferenceArray<>(3);

    public final AtomicLong bytesInFlight = new AtomicLong(0);
    /**
     * Starts at 12000 bytes, ten 1200-byte datagrams; repeated use of windowReducer gives 12000,
     * 6000, 3000, then 2400 (3000 / 2 = 1500, raised to the floor), and it stays at 2400.
     */
    public final AtomicLong congestionWindow = new AtomicLong(12000);
    // halves the window on loss, never below two 1200-byte datagrams
    public final LongUnaryOperator windowReducer = window -> Math.max(window / 2, 2400);
    public volatile long recoveryStart = 0;
    public volatile long lastCongestionWindow = Long.MAX_VALUE;

    public ConnectionBase(QuicVersion version, EndpointRole role) {
        this.version = version;
        this.role = role;
    }

    /**
     * Initial keys from the client's first destination id (RFC 9001, section 5.2).
     */
    public final void deriveInitialKeys(byte[] destinationId) {
        // The secret is extracted from the destination id with the version's salt, and each
        // direction expands 32 bytes from it under its own label, so both peers derive the same
        // pair from the id alone.
        final byte[] initialSecret = PacketKeys.extract(version.isV2() ? V2_SALT : V1_SALT, destinationId);
        final PacketKeys client = PacketKeys.create(version,
                PacketKeys.expandLabel(initialSecret, "client in", 32));
        final PacketKeys server = PacketKeys.create(version,
                PacketKeys.expandLabel(initialSecret, "server in", 32));
        // A client sends with the client keys and opens with the server keys; a server does the
        // reverse.
        initialSendKeys.set(role == EndpointRole.Client ? client : server);
        initialReceiveKeys.set(role == EndpointRole.Client ? server : client);
    }

    public final PacketKeys getKeys(PacketSpace space) {
        // Returns null for a space whose keys have not been set yet.
        return space == PacketSpace.Initial ? initialReceiveKeys.get() : receiveKeys.get(space.ordinal());
    }

    public final PacketKeys sendKeys(PacketSpace space) {
        return space == PacketSpace.Initial ? initialSendKeys.get() : sendKeys.get(space.ordinal());
    }

    /**
     * Handshake or App keys from the TLS traffic secrets; only SHA-256 suites (AES-128-GCM) are
     * offered.
     */
    public final void computeKeys(PacketSpace space, TrafficSecrets secrets, CipherSuite suite) {
        // The suite is checked before any key is stored, so a refused suite leaves the earlier
        // keys as they were.
        if (suite != CipherSuite.TLS_AES_128_GCM_SHA256) {
            throw new IllegalStateException("unsupported cipher suite " + suite);
        }
        // Any space other than Handshake, App included, takes the application traffic secrets.
        final byte[] client = space == PacketSpace.Handshake ? secrets.getClientHandshakeTrafficSecret()
                : secrets.getClientApplicationTrafficSecret();
        final byte[] server = space == PacketSpace.Handshake ? secrets.getServerHandshakeTrafficSecret()
                : secrets.getServerApplicationTrafficSecret();
        final PacketKeys clientKeys = PacketKeys.create(version, client);
        final PacketKeys serverKeys = PacketKeys.create(version, server);
        // Stored at the space's ordinal, the same slot that getKeys and sendKeys read.
        sendKeys.set(space.ordinal(), role == EndpointRole.Client ? clientKeys : serverKeys);
        receiveKeys.set(space.ordinal(), role == EndpointRole.Client ? serverKeys : clientKeys);
    }

    /**
     * Parses two hex digits per byte, so "ab12" gives 0xab, 0x12; an odd trailing digit is dropped
     * by the integer division.
     */
    private static byte[] hex(String text) {
        final byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Override
    public String toString() {
        return "ConnectionBase[" + version + ", " + role + "]";
    }
}
