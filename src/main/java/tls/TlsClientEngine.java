package tls;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import tech.kwik.agent15.TlsConstants.SignatureScheme;
import tech.kwik.agent15.engine.impl.TlsClientEngineImpl;

/**
 * Statics of the client engine: the signature schemes it cannot verify and the certificate
 * authorities it names (none).
 */
public interface TlsClientEngine extends tech.kwik.agent15.engine.TlsClientEngine {
    Collection<SignatureScheme> UNSUPPORTED_SCHEMES = Arrays.stream(SignatureScheme.values())
            .filter(scheme -> !TlsClientEngineImpl.AVAILABLE_SIGNATURES.contains(scheme))
            .collect(Collectors.toList());
    X500Principal[] AUTHORITIES = new X500Principal[0];
}
