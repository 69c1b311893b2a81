/*
 * Wraps a 32-bit QUIC version number, with constants, checks for v2 and draft versions, and its
 * 4-byte big-endian wire form.
 */
package quic;

import java.nio.ByteBuffer;

/**
 * A QUIC version number; equal by number.
 */
public final class QuicVersion {
    public static final QuicVersion V1 = new QuicVersion(1);
    public static final QuicVersion V2 = new QuicVersion(0x709a50c4);
    public static final QuicVersion NEGOTIATION = new QuicVersion(0);

    public final int number;

    public QuicVersion(int number) {
        this.number = number;
    }

    public boolean isV2() {
        // Two numbers count as v2: the V2 constant's and one other.
        return number == 0x709a50c4 || number == 0x6b3343cf;
    }

    /**
     * Draft versions, whose transport parameters use the 0xffa5 extension codepoint.
     */
    public boolean isLegacy() {
        // Every number other than 1 that is not v2 counts, NEGOTIATION's 0 included.
        return number != 1 && !isV2();
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(4).putInt(number).array();
    }

    public byte[] encode() {
        return toBytes();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuicVersion && ((QuicVersion) o).number == number;
    }

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public String toString() {
        // Hex without leading zeros, so V1 prints as "1".
        return Integer.toHexString(number);
    }
}
