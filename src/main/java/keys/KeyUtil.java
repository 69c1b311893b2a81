/*
 * Converts Java public keys to and from libp2p PublicKey protobuf bytes and derives peer ids from
 * those bytes. marshalPublicKey picks the key type, then writes field 1 as a one-byte varint and
 * field 2 as length-prefixed key data. unmarshalPublicKey reads both fields back and rebuilds the
 * key through KeyFactory. toPeerId wraps the marshalled bytes in a multihash, and
 * signatureAlgorithm names the JCA algorithm for a key.
 */
package keys;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import app.elnedor.Multihash;

/**
 * libp2p public keys: the protobuf PublicKey message {1: KeyType, 2: Data} and peer ids, the
 * multihash of its bytes (identity up to 42 bytes, sha2-256 above).
 */
public interface KeyUtil {
    /**
     * These are the values of field 1. Type 2 reaches the default branch of unmarshalPublicKey and
     * is rejected there.
     */
    int RSA = 0;
    int ED25519 = 1;
    int SECP256K1 = 2;
    int ECDSA = 3;

    // X.509 SubjectPublicKeyInfo prefix of a raw 32-byte Ed25519 key
    byte[] ED25519_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    static PublicKey unmarshalPublicKey(byte[] message) throws GeneralSecurityException {
        int type = -1;
        byte[] data = null;
        int position = 0;
        while (position < message.length) {
            // Tag 0x08 is field 1 with the varint wire type, and 0x12 is field 2,
            // length-delimited. Any other tag throws, and a repeated field overwrites the earlier
            // value.
            final int tag = message[position++] & 0xff;
            if (tag == 0x08) {
                // The type is read as a single byte with its continuation bit masked off.
                type = message[position++] & 0x7f;
            } else if (tag == 0x12) {
                int length = 0;
                int shift = 0;
                int b;
                // This is a base-128 varint with the low groups first: the bytes 0xA6 0x02 give
                // 0x26 | (2 << 7) = 294.
                do {
                    b = message[position++] & 0xff;
                    length |= (b & 0x7f) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                data = Arrays.copyOfRange(message, position, position + length);
                position += length;
            } else {
                throw new GeneralSecurityException("invalid public key message");
            }
        }
        if (data == null) {
            throw new GeneralSecurityException("public key without data");
        }
        // A missing field 1 leaves type at -1, which the default branch rejects.
        switch (type) {
            case ED25519: {
                // Ed25519 data is the raw 32-byte key, so the X.509 prefix is put in front for
                // KeyFactory. EC and RSA data are already X.509 encodings.
                final byte[] encoded = new byte[ED25519_PREFIX.length + data.length];
                System.arraycopy(ED25519_PREFIX, 0, encoded, 0, ED25519_PREFIX.length);
                System.arraycopy(data, 0, encoded, ED25519_PREFIX.length, data.length);
                return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encoded));
            }
            case ECDSA:
                return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(data));
            case RSA:
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
            default:
                throw new GeneralSecurityException("unsupported key type " + type);
        }
    }

    static byte[] marshalPublicKey(PublicKey key) {
        final int type;
        final byte[] data;
        final byte[] encoded = key.getEncoded();
        if (isEd25519(key)) {
            type = ED25519;
            // The raw key is the last 32 bytes of the X.509 encoding, the inverse of the prefixing
            // in unmarshalPublicKey.
            data = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
        } else if (key instanceof ECPublicKey || key.getAlgorithm().startsWith("EC")) {
            type = ECDSA;
            data = encoded;
        } else if (key instanceof RSAPublicKey || "RSA".equals(key.getAlgorithm())) {
            type = RSA;
            data = encoded;
        } else {
            throw new IllegalArgumentException("unsupported key " + key.getAlgorithm());
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        out.write(type);
        out.write(0x12);
        int length = data.length;
        // The length is written as a varint: 294 becomes 0xA6 then 0x02, and lengths below 128
        // take one byte.
        while (length >= 0x80) {
            out.write((length & 0x7f) | 0x80);
            length >>>= 7;
        }
        out.write(length);
        out.writeBytes(data);
        return out.toByteArray();
    }

    static Multihash toPeerId(PublicKey key) {
        final byte[] message = marshalPublicKey(key);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An Ed25519 key marshals to 4 + 32 = 36 bytes and is embedded with code 0x00, giving a
        // 38-byte id. A 294-byte encoding plus its 5 header bytes is too long, so it gets code
        // 0x12 and a 32-byte SHA-256 digest.
        if (message.length <= 42) {
            out.write(0x00);
            out.write(message.length);
            out.writeBytes(message);
        } else {
            out.write(0x12);
            out.write(32);
            try {
                out.writeBytes(MessageDigest.getInstance("SHA-256").digest(message));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Multihash(out.toByteArray());
    }

    /**
     * The signature algorithm of a libp2p key type.
     */
    static String signatureAlgorithm(PublicKey key) {
        // Unlike marshalPublicKey, this rejects nothing: any key that is neither Ed25519 nor EC
        // falls through to RSA.
        if (isEd25519(key)) return "Ed25519";
        if (key instanceof ECPublicKey || key.getAlgorithm().startsWith("EC")) return "SHA256withECDSA";
        return "SHA256withRSA";
    }

    /**
     * By algorithm name or OID too, since other security providers' keys do not implement
     * EdECPublicKey.
     */
    static boolean isEd25519(PublicKey key) {
        final String algorithm = key.getAlgorithm();
        return key instanceof EdECPublicKey || "Ed25519".equals(algorithm) || "EdDSA".equals(algorithm)
                || "1.3.101.112".equals(algorithm);
    }
}
