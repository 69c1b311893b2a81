package sender;

import java.util.function.Consumer;
import java.util.function.Function;

import quic.CryptoFrame;

/**
 * Queues frames of one packet space for the sender: a ready frame, or a supplier asked for a
 * frame when a packet has room for at least minSize bytes. The consumer hears of the frame's loss.
 */
public interface FrameSender {
    void send(CryptoFrame frame, Consumer onLost);

    void sendWhenReady(int minSize, Consumer onLost, Function supplier);
}
