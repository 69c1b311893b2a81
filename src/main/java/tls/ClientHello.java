package tls;

import java.security.SecureRandom;

/**
 * The random source of client hellos.
 */
public final class ClientHello {
    public static final SecureRandom RANDOM = new SecureRandom();

    private ClientHello() {
    }
}
