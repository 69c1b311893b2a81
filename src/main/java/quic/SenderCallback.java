/*
 * Send callback whose mode decides what happens to a frame from the owning stream: modes 1 and 6
 * always requeue it, and modes 2 and 4 requeue it unless the stream is closed. Modes 3 and 5 queue
 * a new MAX_STREAM_DATA frame built from the current offset. Each requeue attaches a new callback
 * (6, 4 or 5) so the same action repeats. Any other mode flushes the stream.
 */
package quic;

import java.util.Objects;
import java.util.function.Consumer;

public final class SenderCallback implements Consumer<CryptoFrame> {
    public final int mode;
    public final Stream owner;

    public SenderCallback(Stream owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public void accept(CryptoFrame frame) {
        switch (mode) {
            case 1 -> {
                owner.queue.push(frame, new SenderCallback(owner, 6));
            }
            case 2 -> {
                if (owner.closed.get()) return;
                owner.queue.push(frame, new SenderCallback(owner, 4));
            }
            case 3 -> {
                // The offset is read when this callback runs, not when the frame was first queued.
                CryptoFrame offsetFrame = CryptoFrame.maxStreamDataFrame(owner.streamId, owner.offset);
                owner.queue.push(offsetFrame, new SenderCallback(owner, 5));
                Objects.toString(frame);
            }
            case 4 -> {
                if (owner.closed.get()) return;
                owner.queue.push(frame, new SenderCallback(owner, 4));
            }
            case 5 -> {
                CryptoFrame offsetFrame = CryptoFrame.maxStreamDataFrame(owner.streamId, owner.offset);
                owner.queue.push(offsetFrame, new SenderCallback(owner, 5));
                Objects.toString(frame);
            }
            case 6 -> {
                owner.queue.push(frame, new SenderCallback(owner, 6));
            }
            default -> Stream.flush(owner);
        }
    }
}
