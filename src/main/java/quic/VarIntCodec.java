/*
 * Reads and writes QUIC varints, big-endian, with the top two bits of the first byte giving the
 * length. readLong and writeVarLong do the work; the other methods only delegate, with readInt
 * adding a range check.
 */
package quic;

import java.nio.ByteBuffer;

/**
 * QUIC variable-length integers (RFC 9000, section 16): a 2-bit length prefix, 1, 2, 4 or 8 bytes.
 */
public interface VarIntCodec {

    static long readLong(ByteBuffer buffer) {
        final int first = buffer.get() & 0xff;
        // first >> 6 is between 0 and 3, so the length is 1, 2, 4 or 8 bytes. For example, bytes
        // 0x7b 0xbd give prefix 1, length 2 and value 0x3bbd = 15293.
        final int length = 1 << (first >> 6);
        long value = first & 0x3f;
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (buffer.get() & 0xff);
        }
        return value;
    }

    static int readInt(ByteBuffer buffer) {
        final long value = readLong(buffer);
        // Values above Integer.MAX_VALUE throw instead of wrapping to a negative int.
        if (value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("value too large for an int");
        }
        return (int) value;
    }

    static long readVarLong(ByteBuffer buffer) {
        return readLong(buffer);
    }

    static int readVarInt(ByteBuffer buffer) {
        return readInt(buffer);
    }

    /**
     * The thresholds are 2^6, 2^14, 2^30 and 2^62, the largest value each length can hold.
     */
    static int encodedLength(long value) {
        if (value < 0x40) return 1;
        if (value < 0x4000) return 2;
        if (value < 0x40000000L) return 4;
        if (value < 0x4000000000000000L) return 8;
        throw new IllegalArgumentException("value too large for a varint");
    }

    /**
     * Returns the number of bytes written.
     */
    static int writeVarLong(long value, ByteBuffer buffer) {
        final int length = encodedLength(value);
        // OR-ing sets the prefix bits (0x4000 gives 01, 0x80000000 gives 10, 0xc000... gives 11);
        // the value fits below them because encodedLength chose the size. For example, 1000 is
        // written as 0x43e8.
        switch (length) {
            case 1:
                buffer.put((byte) value);
                break;
            case 2:
                buffer.putShort((short) (value | 0x4000));
                break;
            case 4:
                buffer.putInt((int) (value | 0x80000000L));
                break;
            default:
                buffer.putLong(value | 0xc000000000000000L);
        }
        return length;
    }

    static int writeVarInt(int value, ByteBuffer buffer) {
        return writeVarLong(value, buffer);
    }

    static void encode(long value, ByteBuffer buffer) {
        writeVarLong(value, buffer);
    }

    static void writeInt(int value, ByteBuffer buffer) {
        writeVarLong(value, buffer);
    }

    static void writeLong(long value, ByteBuffer buffer) {
        writeVarLong(value, buffer);
    }
}
