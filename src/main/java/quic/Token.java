/*
 * Wraps a byte array so that equality and hashing follow the array's contents.
 */
package quic;

import java.util.Arrays;
import records.RecordBase;

public final class Token extends RecordBase {
    public final byte[] token;

    public Token(final byte[] token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Token) {
            // Uses instanceof and Arrays.equals on byte[]. Tokens holding the same bytes in
            // different arrays are equal, and so are two tokens whose arrays are both null.
            return Arrays.equals(token, ((Token) other).token);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // This content hash matches equals, and a null array hashes to 0.
        return Arrays.hashCode(token);
    }

    @Override
    public final String toString() {
        Object[] values = {token};
        String[] names = "g".length() == 0 ? new String[0] : "g".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(Token.class, builder, "[");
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
