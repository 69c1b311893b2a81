/*
 * Record-like holder of two byte arrays, with equality, hashing and text built from a shared
 * values array. Arrays.equals on that Object array calls equals on each element, and a byte
 * array's equals is identity, so two pairs are equal only when they hold the very same array
 * instances. hashCode follows the same rule through identity hashes, which keeps it consistent
 * with equals.
 */
package app.util;

import records.RecordBase;

import java.util.Arrays;

public final class BytesPair extends RecordBase {
    public final byte[] first;
    public final byte[] second;

    public BytesPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    private Object[] values() {
        return new Object[]{this.first, this.second};
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || BytesPair.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(values(), ((BytesPair) obj).values());
    }

    @Override
    public final int hashCode() {
        // The class hash is added to the values hash, so it contributes to every instance's hash.
        return BytesPair.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString() {
        Object[] values = values();
        // The label string is split on semicolons to give one label per entry of values, matched
        // by index; the length check yields no labels for an empty string.
        String[] split = "g;h".length() == 0 ? new String[0] : "g;h".split(";");
        StringBuilder sb = new StringBuilder();
        RecordBase.appendClassName(BytesPair.class, sb, "[");
        for (int index = 0; index < split.length; index++) {
            sb.append(split[index]);
            sb.append("=");
            // Byte arrays print with their default array text, not their contents.
            sb.append(values[index]);
            if (index != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
