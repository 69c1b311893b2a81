/*
 * Chooses the codec from the prefix character. Base58 and base36 both go through Base58's
 * big-number conversion with different alphabets, while base32 is packed bit by bit. Decoding
 * strips the first character and passes the rest on, so a lone prefix such as "z" decodes to an
 * empty array.
 */
package app.elnedor;

import java.io.ByteArrayOutputStream;

/**
 * Multibase text: a prefix character naming the base, then the encoded bytes. Supported are
 * 'z' (base58btc), 'b' (base32, lower case, no padding) and 'k' (base36, lower case).
 */
public final class Multibase {

    private static final String BASE32 = "abcdefghijklmnopqrstuvwxyz234567";
    private static final String BASE36 = "0123456789abcdefghijklmnopqrstuvwxyz";

    private Multibase() {
    }

    public static String encode(char base, byte[] data) {
        return switch (base) {
            case 'z' -> base + Base58.encode(data);
            // Because this path goes through the big-number conversion, each leading zero byte
            // becomes a '0' character.
            case 'k' -> base + Base58.encode(data, BASE36);
            case 'b' -> base + encodeBase32(data);
            default -> throw new IllegalArgumentException("unsupported multibase " + base);
        };
    }

    public static byte[] decode(String data) {
        if (data.isEmpty()) {
            throw new IllegalArgumentException("empty multibase text");
        }
        String rest = data.substring(1);
        return switch (data.charAt(0)) {
            case 'z' -> Base58.decode(rest);
            case 'k' -> Base58.decode(rest, BASE36);
            case 'b' -> decodeBase32(rest);
            default -> throw new IllegalArgumentException("unsupported multibase " + data.charAt(0));
        };
    }

    /**
     * Each byte shifts eight bits into buffer, and 5-bit groups are taken from the top of the
     * unread bits. The mask keeps only the current group, even after older bits have shifted out
     * of the int.
     */
    private static String encodeBase32(byte[] data) {
        StringBuilder builder = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                builder.append(BASE32.charAt((buffer >> (bits - 5)) & 0x1F));
                bits -= 5;
            }
        }
        // The last partial group is filled with zero bits on the right. For {0xFF}, the loop emits
        // 31 ('7') and leaves 3 bits, and (0xFF << 2) & 0x1F = 28 gives '4', so the result is
        // "74".
        if (bits > 0) {
            builder.append(BASE32.charAt((buffer << (5 - bits)) & 0x1F));
        }
        return builder.toString();
    }

    private static byte[] decodeBase32(String data) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < data.length(); i++) {
            int value = BASE32.indexOf(data.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("invalid character " + data.charAt(i));
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            // An if is enough here: bits is below 8 before a character adds 5, so each character
            // completes at most one byte. Leftover bits at the end are the encoder's zero padding
            // and are dropped. For example, "74" builds 1020, emits 1020 >> 2 = 255, and discards
            // 2 bits.
            if (bits >= 8) {
                output.write((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        return output.toByteArray();
    }
}
