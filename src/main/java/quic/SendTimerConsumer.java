/*
 * Consumer that, whenever accepted, resends the local stream-count limit through the
 * StreamManager's sender at index 2 of sendQueues; mode 0 sends the bidirectional limit and any
 * other mode the unidirectional one. The accepted object is ignored.
 */
package quic;

import java.util.function.Consumer;

import sender.FrameSender;

public final class SendTimerConsumer implements Consumer {
    public int mode;
    public final StreamManager manager;

    public SendTimerConsumer(StreamManager manager) {
        this(manager, 0);
    }

    public SendTimerConsumer(StreamManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    /**
     * marker is not read; the overload only selects mode 1.
     */
    public SendTimerConsumer(StreamManager manager, Object marker) {
        this(manager, 1);
    }

    // Queues a fresh stream limit frame (bidirectional for mode 0, unidirectional otherwise)
    public final void requeueStreamLimit() {
        int mode = this.mode;
        StreamManager manager = this.manager;
        switch (mode) {
            case 0:
                {
                    FrameSender sender = manager.sendQueues[2];
                    // The pending flag is cleared before sending, and the manager's matching
                    // resend handler goes with the frame; the count is a quarter of the local
                    // maximum, so 40 gives 10.
                    manager.bidiLimitPending.set(false);
                    sender.send(CryptoFrame.maxStreamsFrame(manager.localMaxBidiStreams.get() / 4L, true), manager.bidiLimitResend);
                    return;
                }
            default:
                {
                    FrameSender sender = manager.sendQueues[2];
                    manager.uniLimitPending.set(false);
                    sender.send(CryptoFrame.maxStreamsFrame(manager.localMaxUniStreams.get() / 4L, false), manager.uniLimitResend);
                    return;
                }
        }
    }

    @Override
    public final void accept(Object frame) {
        switch (mode) {
            case 0:
                requeueStreamLimit();
                return;
            default:
                requeueStreamLimit();
                return;
        }
    }
}
