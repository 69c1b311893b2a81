package melvovia;

/**
 * Settings of the hole punching exchange.
 */
public final class MelvoViaConfig {
    public static int level = 0;

    private MelvoViaConfig() {
    }
}
