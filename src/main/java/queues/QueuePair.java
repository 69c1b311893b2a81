package queues;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.function.Function;

import quic.ConfigHolder;
import quic.CryptoFrame;
import sender.FrameSender;

/**
 * The send queue of one packet space: frames (a ConfigHolder of minimum size, frame supplier and
 * loss callback each) and probes (frame arrays sent as they are).
 */
public final class QueuePair implements FrameSender {
    public final ConcurrentLinkedDeque<ConfigHolder> frames = new ConcurrentLinkedDeque<>();
    public final ConcurrentLinkedDeque<CryptoFrame[]> probes = new ConcurrentLinkedDeque<>();
    public final int minSize;
    public final Runnable onQueued;

    public QueuePair(int minSize, Runnable onQueued) {
        this.minSize = minSize;
        this.onQueued = onQueued;
    }

    public void push(CryptoFrame frame, Consumer onLost) {
        enqueue(frame.data.length, onLost, size -> frame);
    }

    public void enqueue(int minSize, Consumer onLost, Function supplier) {
        frames.addLast(new ConfigHolder(minSize, supplier, onLost));
        if (onQueued != null) {
            onQueued.run();
        }
    }

    @Override
    public void send(CryptoFrame frame, Consumer onLost) {
        push(frame, onLost);
    }

    @Override
    public void sendWhenReady(int minSize, Consumer onLost, Function supplier) {
        enqueue(minSize, onLost, supplier);
    }
}
