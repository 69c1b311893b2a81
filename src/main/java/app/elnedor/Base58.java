/*
 * Converts between bytes and text by treating the bytes as one unsigned big number. Encoding
 * repeatedly divides by the alphabet's length, and decoding multiplies by it. Leading zero bytes
 * vanish from that number, so they are counted and carried separately as the alphabet's first
 * character. The public methods fix the bitcoin alphabet; the package-private ones accept any
 * other alphabet.
 */
package app.elnedor;

import java.math.BigInteger;

/**
 * Base58 with the bitcoin alphabet (multibase 'z'). Each leading zero byte is written as the
 * alphabet's first character; Multibase reuses the same conversion for base36.
 */
public final class Base58 {

    static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    private Base58() {
    }

    public static String encode(byte[] input) {
        return encode(input, ALPHABET);
    }

    public static byte[] decode(String input) {
        return decode(input, ALPHABET);
    }

    static String encode(byte[] input, String alphabet) {
        BigInteger base = BigInteger.valueOf(alphabet.length());
        // Signum 1 reads the bytes as unsigned, so {0xFF} is 255, not -1.
        BigInteger value = new BigInteger(1, input);
        StringBuilder builder = new StringBuilder();
        // Digits come out least significant first, which is why the builder is reversed at the
        // end. For empty or all-zero input the loop does not run.
        while (value.signum() > 0) {
            BigInteger[] division = value.divideAndRemainder(base);
            builder.append(alphabet.charAt(division[1].intValue()));
            value = division[0];
        }
        // The zero characters are appended after the digits so that the reverse puts them in
        // front. For example, {0, 0, 1} gives the digit "2" and then two '1's, which reverse to
        // "112".
        for (int i = 0; i < input.length && input[i] == 0; i++) {
            builder.append(alphabet.charAt(0));
        }
        return builder.reverse().toString();
    }

    static byte[] decode(String input, String alphabet) {
        BigInteger base = BigInteger.valueOf(alphabet.length());
        BigInteger value = BigInteger.ZERO;
        int zeros = 0;
        boolean leading = true;
        for (int i = 0; i < input.length(); i++) {
            int digit = alphabet.indexOf(input.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("invalid character " + input.charAt(i));
            }
            // Only the zero digits before the first non-zero digit are counted; later zeros are
            // ordinary digits of the number.
            if (leading && digit == 0) {
                zeros++;
            } else {
                leading = false;
            }
            value = value.multiply(base).add(BigInteger.valueOf(digit));
        }
        // A zero value would give toByteArray's {0}, so an empty magnitude is used and only the
        // counted zeros remain: "11" decodes to {0, 0}.
        byte[] magnitude = value.signum() == 0 ? new byte[0] : value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set
        int skip = magnitude.length > 0 && magnitude[0] == 0 ? 1 : 0;
        byte[] result = new byte[zeros + magnitude.length - skip];
        System.arraycopy(magnitude, skip, result, zeros, magnitude.length - skip);
        return result;
    }
}
