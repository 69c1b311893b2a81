/*
 * Builds a node's libp2p TLS identity in DER by hand. create makes a fresh P-256 certificate key
 * and signs it with the host key (SIGNATURE_PREFIX followed by the SubjectPublicKeyInfo). It wraps
 * that key and signature in the libp2p extension, then assembles and self-signs an X.509
 * certificate. The certificate key and parsed certificate go to ConnectionOptions, and the peer id
 * is derived from the host public key. Identity.verify checks certificates of exactly this form.
 */
package security;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.elnedor.Multihash;
import keys.KeyUtil;
import tls.ConnectionOptions;

/**
 * A node's identity: its libp2p host key pair and peer id, and the self-signed P-256 TLS
 * certificate that carries the libp2p public key extension (signed by the host key).
 */
public final class Credentials extends ConnectionOptions {
    // ecdsa-with-SHA256
    private static final byte[] ECDSA_SHA256 = {0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x04, 0x03, 0x02};
    // 1.3.6.1.4.1.53594.1.1
    private static final byte[] LIBP2P_EXTENSION = {0x06, 0x0a, 0x2b, 0x06, 0x01, 0x04, 0x01, (byte) 0x83, (byte) 0xa2, 0x5a, 0x01, 0x01};
    // commonName
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};

    public final KeyPair keyPair;
    public final Multihash peerId;

    /**
     * The certificate key, not the host key, is what TLS signs with; the host key only vouches for
     * it through the extension.
     */
    private Credentials(KeyPair keyPair, KeyPair certificateKey, byte[] certificate) throws GeneralSecurityException {
        super(certificateKey.getPrivate(), parseCertificate(certificate));
        this.keyPair = keyPair;
        this.peerId = KeyUtil.toPeerId(keyPair.getPublic());
    }

    /**
     * A new Ed25519 host key and its certificate.
     */
    public static Credentials generate() throws GeneralSecurityException {
        // Every call makes a new host key, so the peer id differs each time. A persisted key must
        // go through create instead.
        return create(KeyPairGenerator.getInstance("Ed25519").generateKeyPair());
    }

    /**
     * A fresh certificate for a host key, valid from an hour ago for a year.
     */
    public static Credentials create(KeyPair hostKey) throws GeneralSecurityException {
        // The certificate key is new on every call, while the host key, and with it the peer id,
        // stays the same.
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        final KeyPair certificateKey = generator.generateKeyPair();
        final byte[] spki = certificateKey.getPublic().getEncoded();

        final Signature hostSignature = Signature.getInstance(KeyUtil.signatureAlgorithm(hostKey.getPublic()));
        hostSignature.initSign(hostKey.getPrivate());
        // The prefix must match what Identity.verify feeds its verifier, or peers reject the
        // extension.
        hostSignature.update(Identity.SIGNATURE_PREFIX);
        hostSignature.update(spki);
        // Builds SEQUENCE { OCTET STRING marshalled host key, OCTET STRING signature }, the layout
        // Identity.verify reads back.
        final byte[] signedKey = der(0x30, der(0x04, KeyUtil.marshalPublicKey(hostKey.getPublic())),
                der(0x04, hostSignature.sign()));

        // Adding one keeps the serial positive and nonzero. toByteArray adds a leading zero byte
        // when the top bit is set, so the DER INTEGER stays positive.
        final byte[] serial = new BigInteger(64, new SecureRandom()).add(BigInteger.ONE).toByteArray();
        // Issuer and subject are the same name, CN=libp2p as a UTF8String, because the certificate
        // is self-signed.
        final byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME,
                der(0x0c, "libp2p".getBytes(StandardCharsets.US_ASCII)))));
        final long now = System.currentTimeMillis();
        // Backdating by one hour lets a peer whose clock runs slightly behind still accept the
        // certificate. The end is 365 days after now.
        final byte[] validity = der(0x30, time(now - 3_600_000L), time(now + 365L * 86_400_000L));
        final byte[] extensions = der(0xa3, der(0x30, der(0x30, LIBP2P_EXTENSION, der(0x04, signedKey))));
        // The version field [0] holds INTEGER 2, which X.509 reads as v3, the version that allows
        // extensions.
        final byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, serial),
                der(0x30, ECDSA_SHA256), name, validity, name, spki, extensions);

        final Signature certificateSignature = Signature.getInstance("SHA256withECDSA");
        certificateSignature.initSign(certificateKey.getPrivate());
        certificateSignature.update(tbs);
        final byte[] signature = certificateSignature.sign();
        // A BIT STRING starts with a count of unused bits, here 0, so the signature is shifted one
        // byte right.
        final byte[] bitString = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bitString, 1, signature.length);
        return new Credentials(hostKey, certificateKey, der(0x30, tbs, der(0x30, ECDSA_SHA256), der(0x03, bitString)));
    }

    /**
     * UTCTime has a two-digit year and must be in UTC, hence the fixed pattern and time zone.
     */
    private static byte[] time(long millis) {
        final SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Concatenates the parts as the content of one element. Lengths below 128 take one byte, below
     * 256 take 0x81 plus one byte, and otherwise 0x82 plus two bytes. For example, a length of 200
     * is written as 0x81 0xC8.
     */
    private static byte[] der(int tag, byte[]... parts) {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        final int length = content.size();
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
