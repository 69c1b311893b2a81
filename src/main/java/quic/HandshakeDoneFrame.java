/*
 * Frame value with no fields, whose type is FrameType.HandshakeDoneFrame; every instance equals
 * every other.
 */
package quic;

import java.util.Arrays;
import records.RecordBase;

public final class HandshakeDoneFrame extends RecordBase implements FrameCodec {
    @Override
    public FrameType frameType() {
        return FrameType.HandshakeDoneFrame;
    }

    @Override
    public final boolean equals(Object o) {
        boolean same = false;
        if (o != null && HandshakeDoneFrame.class == o.getClass()) {
            // With no components the comparison is always true, so any two instances are equal.
            same = Arrays.equals(new Object[0], new Object[0]);
        }
        return same;
    }

    @Override
    public final int hashCode() {
        // The hash is the same for all instances, which matches equals.
        return HandshakeDoneFrame.class.hashCode() + Arrays.hashCode(new Object[0]) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[0];
        // An empty label string gives no labels, so the output is just the class name followed by
        // the closing bracket.
        String[] names = "".length() == 0 ? new String[0] : "".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(HandshakeDoneFrame.class, builder, "[");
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
