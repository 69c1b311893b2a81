package holepunch;

/**
 * Settings of the hole punching exchange.
 */
public final class HolePunchConfig {
    public static int level = 0;

    private HolePunchConfig() {
    }
}
