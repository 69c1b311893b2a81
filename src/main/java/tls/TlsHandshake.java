/*
 * Extends the library's TLS 1.3 server engine so the handshake asks for and checks a client
 * certificate. requestCertificate's message must go out after EncryptedExtensions. The client's
 * Certificate then passes the trust manager and yields its peer id, its CertificateVerify
 * signature is checked over the transcript hash up to the Certificate, and its Finished over the
 * hash up to CertificateVerify. Each accepted message is recorded in the transcript, which is read
 * from the superclass's private field by reflection.
 */
package tls;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.elnedor.Multihash;
import security.Identity;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.TlsConstants.HandshakeType;
import tech.kwik.agent15.TlsConstants.SignatureScheme;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.alert.BadCertificateAlert;
import tech.kwik.agent15.alert.DecryptErrorAlert;
import tech.kwik.agent15.alert.UnexpectedMessageAlert;
import tech.kwik.agent15.engine.ServerMessageSender;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsServerEngineImpl;
import tech.kwik.agent15.engine.impl.TlsSessionRegistryImpl;
import tech.kwik.agent15.engine.impl.TranscriptHash;
import tech.kwik.agent15.extension.SignatureAlgorithmsExtension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateRequestMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.ClientHello;
import tech.kwik.agent15.handshake.FinishedMessage;

/**
 * The server side of the TLS 1.3 handshake, with the client certificate libp2p requires: it asks
 * for the certificate, checks it with the trust manager, verifies the client's CertificateVerify
 * and Finished over the transcript that includes them, and keeps the client's peer id.
 */
public class TlsHandshake extends TlsServerEngineImpl implements TlsEngine {
    /**
     * The only scheme offered: it is passed to the superclass and listed in the
     * CertificateRequest.
     */
    public static final SignatureScheme[] SUPPORTED_SCHEMES = {SignatureScheme.ecdsa_secp256r1_sha256};
    /**
     * One session registry shared by every handshake in the process.
     */
    private static final TlsSessionRegistryImpl SESSIONS = new TlsSessionRegistryImpl();

    public final List suites = new ArrayList();
    public final X509TrustManager trustManager;
    /**
     * Volatile, and set only after the chain passes both checks; CertificateVerify and Finished
     * branch on it.
     */
    public volatile X509Certificate clientCertificate;
    public volatile Multihash remotePeerId;

    public TlsHandshake(X509TrustManager trustManager, X509Certificate certificate, PrivateKey privateKey,
                        ServerMessageSender sender, TlsStatusEventHandler statusHandler) {
        super(certificate, privateKey, List.of(SUPPORTED_SCHEMES), sender, statusHandler, SESSIONS);
        this.trustManager = trustManager;
    }

    @Override
    public void received(ClientHello clientHello, ProtectionKeysType protectionKeysType)
            throws TlsProtocolException, java.io.IOException {
        // Adds the suites held in this object before the superclass processes the hello.
        addSupportedCiphers((List<CipherSuite>) suites);
        super.received(clientHello, protectionKeysType);
    }

    /**
     * The CertificateRequest that follows EncryptedExtensions, entered in the transcript.
     */
    public CertificateRequestMessage requestCertificate() {
        final CertificateRequestMessage request = new CertificateRequestMessage(
                new SignatureAlgorithmsExtension(SUPPORTED_SCHEMES));
        // Recording the request keeps this side's transcript hash equal to the client's, so its
        // CertificateVerify and Finished can match.
        transcript().record(request);
        return request;
    }

    @Override
    public void received(CertificateMessage message, ProtectionKeysType protectionKeysType)
            throws TlsProtocolException {
        final X509Certificate[] chain = message.getCertificateChain().toArray(new X509Certificate[0]);
        try {
            // A chain that the trust manager or the identity check rejects becomes a
            // bad_certificate alert, and clientCertificate stays unset.
            trustManager.checkClientTrusted(chain, "ECDHE");
            remotePeerId = Identity.verify(chain);
        } catch (CertificateException e) {
            throw new BadCertificateAlert(e.getMessage());
        }
        clientCertificate = message.getEndEntityCertificate();
        // Recorded only after the checks, so getClientHash(certificate) covers this message.
        transcript().recordClient(message);
    }

    @Override
    public void received(CertificateVerifyMessage message, ProtectionKeysType protectionKeysType)
            throws TlsProtocolException {
        if (clientCertificate == null) {
            throw new UnexpectedMessageAlert("certificate verify without certificate");
        }
        final byte[] hash = transcript().getClientHash(HandshakeType.certificate);
        // Signed content: 64 bytes of 0x20, the 33-byte context string, one zero byte, then the
        // hash; with a 32-byte hash that is 64 + 34 + 32 = 130 bytes.
        final ByteBuffer content = ByteBuffer.allocate(64 + 34 + hash.length);
        content.put(new byte[64]);
        // The put of 64 zero bytes only advances the position; this fill turns them into spaces in
        // the backing array.
        Arrays.fill(content.array(), 0, 64, (byte) 0x20);
        content.put("TLS 1.3, client CertificateVerify".getBytes(StandardCharsets.US_ASCII));
        content.put((byte) 0);
        content.put(hash);
        try {
            // A signature that does not verify and any failure to set up the verifier both end in
            // a decrypt_error alert.
            final Signature verifier = getSignatureAlgorithm(message.getSignatureScheme());
            verifier.initVerify(clientCertificate.getPublicKey());
            verifier.update(content.array());
            if (!verifier.verify(message.getSignature())) {
                throw new DecryptErrorAlert("signature verification fails");
            }
        } catch (GeneralSecurityException e) {
            throw new DecryptErrorAlert(e.getMessage());
        }
        transcript().recordClient(message);
    }

    @Override
    public void received(FinishedMessage message, ProtectionKeysType protectionKeysType)
            throws TlsProtocolException, java.io.IOException {
        // Without a client certificate, the superclass's own Finished handling applies.
        if (clientCertificate == null) {
            super.received(message, protectionKeysType);
            return;
        }
        // The expected value comes from the client handshake traffic secret and the transcript
        // hash through CertificateVerify; a mismatch is a decrypt_error alert.
        final byte[] expected = computeFinishedVerifyData(
                transcript().getClientHash(HandshakeType.certificate_verify), getClientHandshakeTrafficSecret());
        if (!Arrays.equals(expected, message.getVerifyData())) {
            throw new DecryptErrorAlert("incorrect finished message");
        }
        transcript().recordClient(message);
        // This branch never calls the superclass, so it reports the finished handshake itself.
        statusHandler.handshakeFinished();
    }

    private TranscriptHash transcript() {
        try {
            // Looks up the private field on every call; a field that cannot be found or read
            // becomes an IllegalStateException.
            final Field field = TlsServerEngineImpl.class.getDeclaredField("transcriptHash");
            field.setAccessible(true);
            return (TranscriptHash) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
