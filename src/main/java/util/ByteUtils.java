/*
 * Offers a shared empty byte array and lowercase hex text, two digits per byte.
 */
package util;

public final class ByteUtils {

    public static final byte[] EMPTY = new byte[0];

    private ByteUtils() {
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes byte -1 print as ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
