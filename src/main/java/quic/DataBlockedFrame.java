/*
 * Immutable frame value holding a single long maximum-data figure, with FrameType.DataBlockedFrame
 * as its type.
 */
package quic;

import java.util.Arrays;
import records.RecordBase;

public final class DataBlockedFrame extends RecordBase implements FrameCodec {
    public final long maximumData;

    public DataBlockedFrame(final long maximumData) {
        this.maximumData = maximumData;
    }

    @Override
    public FrameType frameType() {
        return FrameType.DataBlockedFrame;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && DataBlockedFrame.class == o.getClass()) {
            // The long is boxed on both sides, so two frames are equal exactly when their numeric
            // values match.
            return Arrays.equals(new Object[]{maximumData}, new Object[]{((DataBlockedFrame) o).maximumData});
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash adds the class hash to 31 times the array hash of the boxed value, which keeps
        // it consistent with equals.
        return DataBlockedFrame.class.hashCode() + Arrays.hashCode(new Object[]{maximumData}) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = {maximumData};
        // Splitting the string yields a single label, matching the single value in the output.
        String[] names = "g".length() == 0 ? new String[0] : "g".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(DataBlockedFrame.class, builder, "[");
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
