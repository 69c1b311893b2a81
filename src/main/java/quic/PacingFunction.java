package quic;

import java.util.function.LongUnaryOperator;

public final record PacingFunction(SentRecord rtt, long threshold) implements LongUnaryOperator
{
    /**
     * Below threshold the full delay is added; from threshold on it is scaled by 1200/s, e.g.
     * delay 100, s 2400 gives 2450.
     */
    @Override public long applyAsLong(long s) {
        return (s<this.threshold)
                ? s+this.rtt.delay
                : s+this.rtt.delay * 1200L / s;
    }
}
