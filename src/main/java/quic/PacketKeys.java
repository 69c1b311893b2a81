/*
 * Turns a TLS traffic secret into the AES-128-GCM key, IV and AES header protection cipher for one
 * direction and packet number space, using TLS 1.3 HKDF-Expand-Label over HMAC-SHA256. The public
 * create derives the header protection key first and then delegates to the private create for the
 * key and IV. computeNextKeys handles a key update: it expands the current secret into the next
 * one and reuses the same header protection cipher, so only the key, IV and phase counter change.
 */
package quic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-GCM packet protection keys of one direction and one space (RFC 9001, section 5), with
 * the AES-ECB header protection cipher.
 */
public final class PacketKeys {
    /**
     * Kept so computeNextKeys can expand it into the next generation's secret.
     */
    public final byte[] secret;
    public final byte[] iv;
    public final Key key;
    public final Cipher cipher;
    public final Cipher hpCipher;
    /**
     * Counts key updates: 0 from create, then one more for each computeNextKeys, so it is not
     * limited to the one-bit phase of the packet header.
     */
    public final int keyPhase;

    public PacketKeys(byte[] secret, byte[] iv, Key key, Cipher hpCipher, int keyPhase) {
        this.secret = secret;
        this.iv = iv;
        this.key = key;
        this.hpCipher = hpCipher;
        this.keyPhase = keyPhase;
        try {
            // A fresh GCM cipher for each key set, only obtained here and left uninitialized; no
            // key or IV is bound to it in this class.
            this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keys from a traffic secret: "quic key", "quic iv" and "quic hp" (the "quicv2" labels for v2).
     */
    public static PacketKeys create(QuicVersion version, byte[] secret) {
        final String prefix = version.isV2() ? "quicv2 " : "quic ";
        // 16 bytes gives the AES-128 header protection key; v2 secrets use the "quicv2 " labels
        // instead, so the same secret yields different keys.
        final byte[] hp = expandLabel(secret, prefix + "hp", 16);
        try {
            final Cipher hpCipher = Cipher.getInstance("AES/ECB/NoPadding");
            // ECB is set up for encryption only, since a header protection mask comes from
            // encrypting a sample.
            hpCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hp, "AES"));
            return create(version, secret, hpCipher, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PacketKeys create(QuicVersion version, byte[] secret, Cipher hpCipher, int keyPhase) {
        final String prefix = version.isV2() ? "quicv2 " : "quic ";
        final byte[] key = expandLabel(secret, prefix + "key", 16);
        final byte[] iv = expandLabel(secret, prefix + "iv", 12);
        return new PacketKeys(secret, iv, new SecretKeySpec(key, "AES"), hpCipher, keyPhase);
    }

    /**
     * Key update (RFC 9001, section 6): the next secret from "quic ku"; the header protection key
     * stays.
     */
    public static PacketKeys computeNextKeys(QuicVersion version, PacketKeys keys) {
        // 32 bytes matches the SHA-256 output length, so the next secret has the same size as the
        // current one.
        final byte[] next = expandLabel(keys.secret, version.isV2() ? "quicv2 ku" : "quic ku", 32);
        // The same hpCipher instance is shared by every generation of keys.
        return create(version, next, keys.hpCipher, keys.keyPhase + 1);
    }

    public static byte[] extract(byte[] salt, byte[] input) {
        // HKDF-Extract is a single HMAC keyed by the salt over the input keying material.
        return hmac(salt, input);
    }

    /**
     * HKDF-Expand-Label of TLS 1.3 over SHA-256, for outputs of at most 32 bytes.
     */
    public static byte[] expandLabel(byte[] secret, String label, int length) {
        final byte[] fullLabel = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
        // The info layout is a 2-byte output length, a 1-byte label length, the label, an empty
        // context (the 0 byte), and then HKDF's block counter 0x01. With this layout, the single
        // HMAC below is the first output block T(1). For "quic key", the label "tls13 quic key"
        // has 14 bytes, so info has 19 bytes.
        final ByteBuffer info = ByteBuffer.allocate(2 + 1 + fullLabel.length + 1 + 1);
        info.putShort((short) length);
        info.put((byte) fullLabel.length);
        info.put(fullLabel);
        info.put((byte) 0);
        info.put((byte) 1);
        final byte[] block = hmac(secret, info.array());
        final byte[] out = new byte[length];
        // Only the first block is computed, so a length above 32 makes arraycopy throw.
        System.arraycopy(block, 0, out, 0, length);
        return out;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
