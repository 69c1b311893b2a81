package androidx.lifecycle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mode 5: the protocol registry of an endpoint, protocol name to handler in a.
 */
public final class c0_2 {
    public final int mode;
    public final Map a = new ConcurrentHashMap();

    public c0_2(int mode) {
        this.mode = mode;
    }
}
