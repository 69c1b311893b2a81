/*
 * Holds the private key and X.509 certificate an endpoint presents, and parses both from encoded
 * bytes: the key by trying key factories in turn, the certificate from DER.
 */
package tls;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The TLS certificate an endpoint presents and its private key.
 */
public class ConnectionOptions {
    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    public ConnectionOptions(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    /**
     * A PKCS#8 encoded private key (EC, Ed25519 or RSA).
     */
    public static PrivateKey parsePrivateKey(byte[] encoded) throws GeneralSecurityException {
        GeneralSecurityException failure = null;
        // Tries EC, then Ed25519, then RSA; the first factory that accepts the PKCS#8 bytes wins,
        // and if all three reject them the last failure, from RSA, is thrown.
        for (String algorithm : new String[]{"EC", "Ed25519", "RSA"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
            } catch (GeneralSecurityException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * A DER encoded X.509 certificate.
     */
    public static X509Certificate parseCertificate(byte[] encoded) throws GeneralSecurityException {
        // The cast holds because the X.509 factory produces X509Certificate instances.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }
}
