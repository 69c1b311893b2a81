package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work.
 */
public final class Tasks {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private Tasks() {
    }
}
