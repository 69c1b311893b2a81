/*
 * Immutable frame value that pairs a fin flag with a data byte array, with FrameType.DatagramFrame
 * as its type.
 */
package quic;

import java.util.Arrays;
import records.RecordBase;

public final class DatagramFrame extends RecordBase implements FrameCodec {

    public final boolean fin;
    public final byte[] data;

    public DatagramFrame(final boolean fin, final byte[] data) {
        this.fin = fin;
        // Stores the caller's array without copying, so later changes to that array show through
        // this frame.
        this.data = data;
    }

    private Object[] components() {
        return new Object[]{fin, data};
    }

    @Override
    public FrameType frameType() {
        return FrameType.DatagramFrame;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && DatagramFrame.class == o.getClass()) {
            // Arrays.equals on Object[] uses each element's own equals, so the data array is
            // compared by reference. Two frames holding equal bytes in different arrays are not
            // equal.
            return Arrays.equals(components(), ((DatagramFrame) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The array's identity hash feeds in the same way, which keeps hashing consistent with the
        // reference-based equals.
        return DatagramFrame.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        String[] names = "g;h".length() == 0 ? new String[0] : "g;h".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(DatagramFrame.class, builder, "[");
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
