/*
 * Checks how Credentials and Identity bind a TLS certificate to a peer id. A freshly generated
 * certificate must verify to the host's own peer id, and the key inside that peer id must
 * round-trip through KeyUtil. Chains that are empty, that hold two certificates, or that belong to
 * another peer must raise CertificateException.
 */
package security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

import keys.KeyUtil;

public class IdentityTest {

    @Test
    public void certificateProvesTheHostKeysPeerId() throws Exception {
        Credentials credentials = Credentials.generate();
        // identity multihash of the protobuf key {1: Ed25519, 2: 32 bytes}
        assertArrayEquals(new byte[]{0x00, 0x24, 0x08, 0x01, 0x12, 0x20},
                Arrays.copyOf(credentials.peerId.bytes, 6));
        assertEquals(credentials.peerId, Identity.verify(new X509Certificate[]{credentials.certificate}));
        // Skipping the first two bytes of the peer id leaves the marshalled public key, which must
        // map back to the same peer id.
        assertEquals(credentials.peerId, KeyUtil.toPeerId(KeyUtil.unmarshalPublicKey(
                Arrays.copyOfRange(credentials.peerId.bytes, 2, credentials.peerId.bytes.length))));
    }

    @Test
    public void certificatesThatProveNothingAreRejected() throws Exception {
        Credentials one = Credentials.generate();
        Credentials two = Credentials.generate();
        // Neither an empty chain nor a chain of two certificates passes Identity.verify.
        for (X509Certificate[] chain : new X509Certificate[][]{{}, {one.certificate, two.certificate}}) {
            try {
                Identity.verify(chain);
                fail();
            } catch (CertificateException expected) {
            }
        }
        try {
            // An Identity expecting peer two must reject a chain whose certificate belongs to peer
            // one.
            new Identity(two.peerId).checkServerTrusted(new X509Certificate[]{one.certificate}, "ECDHE");
            fail();
        } catch (CertificateException expected) {
        }
    }
}
