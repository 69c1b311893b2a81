/*
 * Checks peers' libp2p TLS certificates, for use as a trust manager for both sides of a
 * connection. verify requires a single, currently valid, self-signed certificate. It reads the
 * host key and signature out of the libp2p extension with readElement, checks that the host key
 * signed SIGNATURE_PREFIX plus the certificate's encoded public key, and returns the peer id of
 * that host key. checkServerTrusted also compares the result with the expected peerId.
 */
package security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import app.elnedor.Multihash;
import keys.KeyUtil;

/**
 * Trusts the libp2p TLS certificate of one peer: a single self-signed certificate whose libp2p
 * extension carries a host key that signed the certificate's key and whose peer id is the
 * expected one.
 */
public final class Identity implements X509TrustManager {
    public static final String EXTENSION_OID = "1.3.6.1.4.1.53594.1.1";
    /**
     * Credentials.create signs with the same prefix, so both must stay identical.
     */
    public static final byte[] SIGNATURE_PREFIX = "libp2p-tls-handshake:".getBytes(StandardCharsets.US_ASCII);

    /**
     * A null peerId accepts any peer whose certificate verifies.
     */
    public final Multihash peerId;

    public Identity(Multihash peerId) {
        this.peerId = peerId;
    }

    /**
     * The peer id the certificate chain proves.
     */
    public static Multihash verify(X509Certificate[] chain) throws CertificateException {
        // Null, empty and multi-certificate chains are all rejected.
        if (chain == null || chain.length != 1) {
            throw new CertificateException("expected exactly one certificate");
        }
        final X509Certificate certificate = chain[0];
        certificate.checkValidity();
        try {
            // The certificate must be signed by its own key. No issuer chain is consulted.
            certificate.verify(certificate.getPublicKey());
            // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
            // which is why the first readElement expects tag 0x04.
            final byte[] extension = certificate.getExtensionValue(EXTENSION_OID);
            if (extension == null) {
                throw new CertificateException("no libp2p public key extension");
            }
            // OCTET STRING { SEQUENCE { OCTET STRING publicKey, OCTET STRING signature } }
            final ByteBuffer outer = ByteBuffer.wrap(readElement(ByteBuffer.wrap(extension), 0x04));
            final ByteBuffer signedKey = ByteBuffer.wrap(readElement(outer, 0x30));
            final byte[] publicKeyMessage = readElement(signedKey, 0x04);
            final byte[] signature = readElement(signedKey, 0x04);
            // Any failure here, including buffer underflow from truncated DER, ends in the catch
            // below as a CertificateException.
            final PublicKey hostKey = KeyUtil.unmarshalPublicKey(publicKeyMessage);
            final Signature verifier = Signature.getInstance(KeyUtil.signatureAlgorithm(hostKey));
            verifier.initVerify(hostKey);
            verifier.update(SIGNATURE_PREFIX);
            // The signed data is the certificate's public key in its SubjectPublicKeyInfo
            // encoding, matching what Credentials signs.
            verifier.update(certificate.getPublicKey().getEncoded());
            if (!verifier.verify(signature)) {
                throw new CertificateException("invalid libp2p extension signature");
            }
            return KeyUtil.toPeerId(hostKey);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * Reads one element's tag, length and content, advancing the buffer past them. Long-form
     * lengths take their byte count from the low seven bits. For example, 0x82 0x01 0x00 gives a
     * length of 256.
     */
    static byte[] readElement(ByteBuffer buffer, int tag) throws CertificateException {
        if ((buffer.get() & 0xff) != tag) {
            throw new CertificateException("unexpected DER element");
        }
        int length = buffer.get() & 0xff;
        if (length > 0x80) {
            final int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (buffer.get() & 0xff);
            }
        }
        final byte[] content = new byte[length];
        buffer.get(content);
        return content;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        final Multihash remote = verify(chain);
        // Peer ids are compared by their multihash bytes.
        if (peerId != null && !Arrays.equals(peerId.bytes, remote.bytes)) {
            throw new CertificateException("peer id does not match the expected one");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty list names no CA, since trust comes from the libp2p extension rather than from
        // an issuer.
        return new X509Certificate[0];
    }
}
