package state;

/**
 * How far the node is reachable, held as 1 + the kind (0 means none): UNKNOWN, LOCAL (the local
 * network), RELAYS (through relays), GLOBAL (directly from anywhere).
 */
public final class Reachability {
    public static final String[] NAMES = {"UNKNOWN", "LOCAL", "RELAYS", "GLOBAL"};

    /**
     * The kind 0 to 3 of a held value.
     */
    public static int kindOf(int value) {
        if (value < 1 || value > NAMES.length) {
            throw new IllegalArgumentException("no reachability " + value);
        }
        return value - 1;
    }
}
