package quic;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A frame waiting in a space's send queue.
 * @param minSize  The room a packet needs before the supplier is asked
 * @param supplier Gives the frame for the room a packet has
 * @param onLost   Hears of the frame's loss
 */
public record ConfigHolder(int minSize, Function supplier, Consumer onLost) {}
