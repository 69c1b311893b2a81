/*
 * Record-like holder of a start and end value with an active flag, giving equality, hashing and
 * text through a values array. Because the fields are boxed first, Arrays.equals compares them by
 * value, so two flags with the same three fields are equal.
 */
package app.util;

import records.RecordBase;

import java.util.Arrays;

public final class TimedFlag extends RecordBase {
    public final boolean active;
    public final long end;
    public final long start;

    public TimedFlag(long start, long end, boolean active) {
        this.start = start;
        this.end = end;
        this.active = active;
    }

    private Object[] values() {
        return new Object[]{Long.valueOf(this.start), Long.valueOf(this.end), Boolean.valueOf(this.active)};
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || TimedFlag.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(values(), ((TimedFlag) obj).values());
    }

    @Override
    public final int hashCode() {
        // The class hash is added to the values hash, so it contributes to every instance's hash.
        return TimedFlag.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString() {
        Object[] values = values();
        // Splitting the label string on semicolons gives one label per value, matched by index.
        String[] split = "g;h;i".length() == 0 ? new String[0] : "g;h;i".split(";");
        StringBuilder sb = new StringBuilder();
        RecordBase.appendClassName(TimedFlag.class, sb, "[");
        for (int index = 0; index < split.length; index++) {
            sb.append(split[index]);
            sb.append("=");
            sb.append(values[index]);
            if (index != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
