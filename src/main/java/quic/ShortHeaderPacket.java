/*
 * Holds an application-space packet with a short header and serializes it. The header is just the
 * first byte, the destination ID and the packet number bytes. HeaderProtection.protect combines
 * that header with the encoded frames under the given keys. Unlike the long-header packet types,
 * it writes no version bytes, no source ID and no Length field.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import records.RecordBase;

public final class ShortHeaderPacket extends RecordBase implements QuicPayload {

    public final byte[] destinationId;

    public final CryptoFrame[] frames;
    public final QuicVersion version;
    public final long packetNumber;

    public ShortHeaderPacket(final long packetNumber,
                      final QuicVersion version,
                      final byte[] destinationId,
                      final CryptoFrame[] frames) {
        this.version = version;
        this.destinationId = destinationId;
        this.frames = frames;
        this.packetNumber = packetNumber;
    }

    private Object[] components() {
        return new Object[]{version, destinationId, frames, packetNumber};
    }

    @Override
    public PacketSpace getPacketType() {
        return PacketSpace.App;
    }

    @Override
    public long getPacketNumber() {
        return packetNumber;
    }

    @Override
    public CryptoFrame[] getFrames() {
        return frames;
    }

    @Override
    public int getHeaderLength() {
        final int payloadLength = getPayloadLength();
        final var idLength = destinationId.length;
        final var packetNumberLength = 1;
        // Sums the first byte, the destination ID, a one-byte packet number, the payload and 16
        // bytes. With an 8-byte ID and a 100-byte payload this is 1+8+1+100+16 = 126.
        return 1 +
                idLength +
                packetNumberLength +
                payloadLength +
                16;
    }

    @Override
    public byte[] write(PacketKeys keys) {
        // Only the low bit of keyPhase is used, placed at 0x04. For example, keyPhase 3 gives 0x40
        // | 0x04 = 0x44 before encodeFirstByte processes it with the packet number.
        final short preBits = (short) (keys.keyPhase % 2);
        final var flags = HeaderProtection.encodeFirstByte(((byte) (0x40 | (preBits << 2))), this.packetNumber);
        final var packetNumberBytes = HeaderProtection.encodePacketNumber(this.packetNumber);
        // The header buffer is sized for exactly the first byte, the ID and the packet number
        // bytes, with no length bytes in between.
        final var header = ByteBuffer.allocate(1 + destinationId.length + packetNumberBytes.length);
        header.put(flags);
        header.put(destinationId);
        header.put(packetNumberBytes);
        final var headerData = header.array();
        final var payloadBytes = HeaderProtection.encodeFrames(frames, packetNumberBytes.length);
        return HeaderProtection.protect(headerData, packetNumberBytes.length, payloadBytes, keys, this.packetNumber);
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && ShortHeaderPacket.class == o.getClass()) {
            // The ID and frame arrays are compared by reference, so equal contents in different
            // arrays do not make two packets equal.
            return Arrays.equals(components(), ((ShortHeaderPacket) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ShortHeaderPacket.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        String[] names = "g;h;i;j".length() == 0 ? new String[0] : "g;h;i;j".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(ShortHeaderPacket.class, builder, "[");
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
