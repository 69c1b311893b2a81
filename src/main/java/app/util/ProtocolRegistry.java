package app.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mode 5: the protocol registry of an endpoint, protocol name to handler in handlers.
 */
public final class ProtocolRegistry {
    public final int mode;
    public final Map handlers = new ConcurrentHashMap();

    public ProtocolRegistry(int mode) {
        this.mode = mode;
    }
}
