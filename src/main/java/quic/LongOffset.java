/*
 * Subtracts a fixed offset from a long value and clamps the result at zero, working as a
 * LongUnaryOperator.
 */
package quic;

import java.util.Arrays;
import java.util.function.LongUnaryOperator;
import records.RecordBase;

public final class LongOffset extends RecordBase implements LongUnaryOperator {

    public final long offset;

    public LongOffset(long offset) {
        this.offset = offset;
    }

    private Object[] components() {
        return new Object[]{offset};
    }

    @Override
    public final long applyAsLong(long operand) {
        // For example, with an offset of 10, an operand of 25 gives 15 and an operand of 4 gives
        // 0, so results below the offset never go negative.
        final var res = operand - offset;
        if (res < 0) {
            return 0;
        }
        return res;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && LongOffset.class == o.getClass()) {
            // Two instances are equal when their offsets match. The hash combines the class hash
            // with the boxed offset, which keeps it consistent with equals.
            return Arrays.equals(components(), ((LongOffset) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return LongOffset.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        // A single label is paired with the offset.
        String[] names = "g".length() == 0 ? new String[0] : "g".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(LongOffset.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

}
