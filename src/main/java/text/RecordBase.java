package text;

import state.Reachability;

/**
 * Text forms of held values.
 */
public final class RecordBase {

    public static String reachabilityLabel(int reachability) {
        return Reachability.NAMES[Reachability.kindOf(reachability)];
    }
}
