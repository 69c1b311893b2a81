/*
 * Accepts any chain that Identity.verify passes, on both client and server side, without comparing
 * the peer id against an expected one.
 */
package server;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import security.Identity;

/**
 * Trusts any client that presents a valid libp2p certificate, whatever its peer id.
 */
public final class ServerTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Identity.verify(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Identity.verify(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty list names no CA; trust rests on the libp2p extension only.
        return new X509Certificate[0];
    }
}
