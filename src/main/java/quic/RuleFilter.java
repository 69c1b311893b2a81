/*
 * Packs many single-purpose predicates into one class, with the rule chosen by the id given at
 * construction. test casts its argument to the type that rule expects and applies it. The rules
 * cover connection-id entry status, TLS extension kinds, signature schemes, certificate subject
 * names and strings containing a dot. An argument of the wrong type fails with ClassCastException.
 */
package quic;

import dns.DnsClient;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tls.ClientHello;
import tech.kwik.agent15.extension.EarlyDataExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.KeyShareExtension;
import tech.kwik.agent15.extension.PreSharedKeyExtension;
import tech.kwik.agent15.extension.ServerNameExtension;
import tech.kwik.agent15.extension.SignatureAlgorithmsExtension;
import tech.kwik.agent15.TlsConstants.SignatureScheme;
import tech.kwik.agent15.extension.SupportedVersionsExtension;
import tls.TlsClientEngine;
import tls.TlsHandshake;
import tech.kwik.agent15.extension.UnknownExtension;

import java.security.SecureRandom;
import java.util.List;
import java.util.function.Predicate;

import javax.security.auth.x500.X500Principal;

public final class RuleFilter implements Predicate {
    /**
     * Values 0 to 18 select the numbered cases; any other value selects the default string rule.
     */
    public final int id;

    public RuleFilter(int id) {
        this.id = id;
    }

    @Override
    public final boolean test(Object value) {
        int id = this.id;
        switch (id) {
            case 0: {
                // Status 0 is rejected because throw null raises NullPointerException. Otherwise
                // statuses 1 and 4 fail, so status 2 passes and status 1 fails.
                int status = ((ConnectionIdEntry) value).status;
                if (status == 0) {
                    throw null;
                }
                return status != 1 && status != 4;
            }
            // Unlike case 0, status 0 and status 1 both pass here; only status 4 fails.
            case 1:
                return ((ConnectionIdEntry) value).status != 4;
            case 2: {
                ConnectionIdEntry stream = (ConnectionIdEntry) value;
                int limit = StreamRegistry.LIMIT;
                return stream.status == 1;
            }
            case 3: {
                Extension extension = (Extension) value;
                SecureRandom random = ClientHello.RANDOM;
                return extension instanceof KeyShareExtension;
            }
            case 4:
                // equals(2) compares with a boxed Integer, so a Long holding 2 fails. An empty
                // list throws IndexOutOfBoundsException.
                return ((List) value).get(0).equals(2);
            case 5:
                // The prefix test is case-sensitive, so cn=x fails.
                return ((String) value).startsWith("CN=");
            case 6: {
                SignatureScheme scheme = (SignatureScheme) value;
                return !TlsClientEngine.UNSUPPORTED_SCHEMES.contains(scheme);
            }
            case 7: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof SupportedVersionsExtension;
            }
            case 8: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof KeyShareExtension
                        || extension instanceof PreSharedKeyExtension;
            }
            case 9: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof SupportedVersionsExtension;
            }
            case 10: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                // Passes exactly the extensions that cases 7, 8 and 9 all reject.
                return !(extension instanceof SupportedVersionsExtension
                        || extension instanceof KeyShareExtension
                        || extension instanceof PreSharedKeyExtension);
            }
            case 11: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof PreSharedKeyExtension;
            }
            case 12: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof ServerNameExtension;
            }
            case 13: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                // Passes every extension type except UnknownExtension.
                return !(extension instanceof UnknownExtension);
            }
            case 14: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof ApplicationLayerProtocolNegotiationExtension;
            }
            case 15: {
                Extension extension = (Extension) value;
                X500Principal[] authorities = TlsClientEngine.AUTHORITIES;
                return extension instanceof EarlyDataExtension;
            }
            case 16: {
                Extension extension = (Extension) value;
                SignatureScheme[] schemes = TlsHandshake.SUPPORTED_SCHEMES;
                return extension instanceof ApplicationLayerProtocolNegotiationExtension;
            }
            case 17: {
                Extension extension = (Extension) value;
                SignatureScheme[] schemes = TlsHandshake.SUPPORTED_SCHEMES;
                return extension instanceof SignatureAlgorithmsExtension;
            }
            case 18: {
                Extension extension = (Extension) value;
                SignatureScheme[] schemes = TlsHandshake.SUPPORTED_SCHEMES;
                return extension instanceof PreSharedKeyExtension;
            }
            default: {
                // Any id outside 0 to 18 ends here: a.b passes and ab fails.
                String text = (String) value;
                int port = DnsClient.PORT;
                return text.contains(".");
            }
        }
    }
}
