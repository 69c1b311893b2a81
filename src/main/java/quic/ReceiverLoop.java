/*
 * Holds a datagram socket, a packet handler and an error handler, and prepares one daemon thread
 * named receiver-loop at maximum priority with this loop as its target; the constructor does not
 * start it, and the volatile stopped flag is visible across threads.
 */
package quic;

import java.net.DatagramSocket;
import java.util.function.Consumer;

public final class ReceiverLoop {

    public static final int NONE;

    public volatile boolean stopped = false;

    public final DatagramSocket socket;

    public final Consumer errorHandler;

    public final Consumer packetHandler;

    public final Thread thread;

    static {
        NONE = 0;
    }

    public ReceiverLoop(
            DatagramSocket socket,
            Consumer packetHandler,
            Consumer errorHandler
    ) {
        this.socket = socket;
        this.errorHandler = errorHandler;
        this.packetHandler = packetHandler;
        thread = new Thread(new androidx.activity.RunnableByMode(18, this), "receiver-loop");
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
    }

}
