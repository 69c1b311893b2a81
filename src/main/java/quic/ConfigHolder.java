package quic;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Groups a numeric ID with a mapping function and a consumer.
 * @param id     The numeric ID
 * @param mapper A mapping function
 * @param sink   A {@link Consumer}
 */
public record ConfigHolder(int id, Function mapper, Consumer sink) {}
