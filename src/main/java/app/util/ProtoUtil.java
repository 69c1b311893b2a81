/*
 * Static byte helpers for building wire messages and comparing byte arrays. concatBytes joins
 * arrays; varintSize and writeVarint size and emit unsigned LEB128 varints. The string writers
 * frame each string as varint length, UTF-8 bytes and a trailing newline, and writeDelimited adds
 * a length-prefixed protobuf message. compareBytes orders arrays lexicographically as unsigned
 * bytes.
 */
package app.util;

import static java.lang.Byte.toUnsignedInt;
import static java.lang.Byte.toUnsignedLong;

import android.os.Build;

import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public interface ProtoUtil {

    static byte[] concatBytes(byte[]... bytes) {
        // A first pass sums the lengths so the result is allocated once; no arguments give an
        // empty array.
        int length = 0;
        for (byte[] value : bytes) {
            length += value.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] value : bytes) {
            System.arraycopy(value, 0, result, pos, value.length);
            pos += value.length;
        }
        return result;
    }

    /**
     * Counts 7-bit groups for a non-negative value, e.g. 300: 300>>7 is 2, one more shift gives 0,
     * so bytes ends at 1 and then 2.
     */
    static int varintSize(int x) {
        int c = x >> 7;
        int bytes = 0;
        while (c != 0) {
            c >>= 7;
            bytes++;
        }
        bytes++;

        return bytes;
    }


    /**
     * Emits low 7 bits first, with the high bit set on every byte but the last; 300 writes 0xAC
     * then 0x02.
     */
    static void writeVarint(int x, ByteBuffer buff) {
        int c = x;
        while (true) {
            int b = c & 0x7F;
            // The unsigned shift brings in zero bits, so c reaches 0 and the loop ends even for
            // negative input.
            c = c >>> 7;
            if (c == 0) {
                buff.put((byte) b);
                break;
            } else {
                b = b | 0x80;
                buff.put((byte) b);
            }
        }
    }

    static byte[] writeStrings(String... strings) {

        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {

            for (String string : strings) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                // The buffer is sized exactly by varintSize, so array() holds only the length
                // bytes.
                ByteBuffer data = ByteBuffer.allocate(varintSize(bytes.length + 1));
                // The length counts the trailing newline; "/multistream/1.0.0" has 18 bytes, so
                // the prefix is 19.
                writeVarint(bytes.length + 1, data);
                buf.write(data.array());
                buf.write(bytes);
                buf.write('\n');
            }
            return buf.toByteArray();
        } catch (Throwable throwable) {
            // Failures, including I/O from the stream, surface as unchecked IllegalStateException.
            throw new IllegalStateException(throwable);
        }
    }


    static byte[] writeDelimited(MessageLite msg) {
        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {

            // writeDelimitedTo prefixes the message with its size as a varint.
            msg.writeDelimitedTo(buf);
            return buf.toByteArray();
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }

    static byte[] writeDelimitedWithStrings(MessageLite msg, String... strings) {
        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {

            // Every string frame is written before the message, all into one buffer.
            for (String string : strings) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                ByteBuffer data = ByteBuffer.allocate(varintSize(bytes.length + 1));
                writeVarint(bytes.length + 1, data);
                buf.write(data.array());
                buf.write(bytes);
                buf.write('\n');
            }
            msg.writeDelimitedTo(buf);

            return buf.toByteArray();
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }

    static int compareBytes(byte[] a, byte[] b) {
        // Arrays.compareUnsigned is used from API 33; below that the manual loop gives the same
        // ordering, though only the sign of the result is comparable between branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Arrays.compareUnsigned(a, b);
        } else {
            int minLength = Math.min(a.length, b.length);
            int i = 0;
            // Masking with -8 rounds down to a multiple of eight, e.g. 13 becomes 8, leaving 5
            // bytes for the byte loop.
            int limit = minLength & -8;

            // Compare 8 bytes at a time.
            while (i < limit) {
                // Packing big-endian means the first differing byte decides the unsigned long
                // comparison, matching byte-by-byte order.
                long wordA = (toUnsignedLong(a[i]) << 56)
                        | (toUnsignedLong(a[i + 1]) << 48)
                        | (toUnsignedLong(a[i + 2]) << 40)
                        | (toUnsignedLong(a[i + 3]) << 32)
                        | (toUnsignedLong(a[i + 4]) << 24)
                        | (toUnsignedLong(a[i + 5]) << 16)
                        | (toUnsignedLong(a[i + 6]) << 8)
                        | (toUnsignedLong(a[i + 7]));

                long wordB = (toUnsignedLong(b[i]) << 56)
                        | (toUnsignedLong(b[i + 1]) << 48)
                        | (toUnsignedLong(b[i + 2]) << 40)
                        | (toUnsignedLong(b[i + 3]) << 32)
                        | (toUnsignedLong(b[i + 4]) << 24)
                        | (toUnsignedLong(b[i + 5]) << 16)
                        | (toUnsignedLong(b[i + 6]) << 8)
                        | (toUnsignedLong(b[i + 7]));

                if (wordA != wordB) {
                    return Long.compareUnsigned(wordA, wordB);
                }
                i += 8;
            }

            // Compare 1 byte at a time.
            while (i < minLength) {
                int byteA = toUnsignedInt(a[i]);
                int byteB = toUnsignedInt(b[i]);

                if (byteA != byteB) {
                    return Integer.compare(byteA, byteB);
                }
                i++;
            }
            // With equal prefixes, the shorter array sorts first.
            return a.length - b.length;
        }
    }
}
