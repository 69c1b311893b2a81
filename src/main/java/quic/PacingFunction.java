package quic;

import java.util.function.LongUnaryOperator;

public final record PacingFunction(SentRecord record, long threshold) implements LongUnaryOperator
{
    /**
     * Below threshold the packet's full size is added; from threshold on it is scaled by
     * 1200/window, e.g. size 100, window 2400 gives 2450.
     */
    @Override public long applyAsLong(long window) {
        return (window<this.threshold)
                ? window+this.record.size
                : window+this.record.size * 1200L / window;
    }
}
