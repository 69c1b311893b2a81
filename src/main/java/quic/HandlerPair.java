package quic;

import java.util.function.Consumer;

/**
 * Pairs a {@link QuicPayload} with the {@link Consumer} that handles it.
 * @param frame    The payload
 * @param consumer The {@link Consumer} for the payload
 */
public record HandlerPair(QuicPayload frame, Consumer consumer) {}
