/*
 * Holds an Initial-space packet and serializes it much like the Handshake packet type. The
 * differences are its type bits and a token-length byte written between the connection IDs and the
 * Length field. getHeaderLength estimates the encoded size. write assembles the header and passes
 * it, the packet-number size and the encoded frames to HeaderProtection.protect under the given
 * keys.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import records.RecordBase;

public final class InitialPacket extends RecordBase implements QuicPayload {

    public final byte[] destinationId;
    public final byte[] sourceId;
    public final CryptoFrame[] frames;
    public final QuicVersion version;
    public final long packetNumber;

    public InitialPacket(QuicVersion version,
                  byte[] destinationId,
                  byte[] sourceId,
                  CryptoFrame[] frames,
                  long packetNumber) {
        this.version = version;
        this.destinationId = destinationId;
        this.sourceId = sourceId;
        this.frames = frames;
        this.packetNumber = packetNumber;
    }

    private Object[] components() {
        return new Object[]{version, destinationId, sourceId, frames, packetNumber};
    }

    @Override
    public PacketSpace getPacketType() {
        return PacketSpace.Initial;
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
        // Counts both ID length bytes plus one more byte, matching the token-length byte that
        // write adds. With 8-byte IDs and a 100-byte payload the total is 1+4+1+18+2+1+100+16 =
        // 143.
        final var length = destinationId.length + 1 + sourceId.length + 1;
        // A one-byte varint holds at most 63, so a larger length is counted as two bytes.
        final int payloadLengthFieldLength = payloadLength + 1 > 63 ? 2 : 1;
        final var packetNumberLength = 1;
        return 1 +
                4 +
                1 +
                length +
                payloadLengthFieldLength +
                packetNumberLength +
                payloadLength +
                16;
    }

    @Override
    public byte[] write(PacketKeys keys) {
        // Sets the type bits: the first byte stays 0xc0 normally and becomes 0xc0 | 0x10 = 0xd0
        // when the version reports V2.
        final int preBits = version.isV2() ? 0x01 : 0x00;
        final var flags = HeaderProtection.encodeFirstByte(((byte) (0xc0 | (preBits << 4))), this.packetNumber);
        HeaderProtection.encodeFirstByte(flags, this.packetNumber);
        // len covers the destination ID, the source length byte and the source ID. The allocation
        // adds the flags byte, the version bytes and the destination length byte.
        final var len = (destinationId.length + 1) + sourceId.length;
        final var header = ByteBuffer.allocate(version.toBytes().length + 1 + 1 + len);
        header.put(flags);
        header.put(version.toBytes());
        header.put((byte) this.destinationId.length);
        header.put(this.destinationId);
        header.put((byte) this.sourceId.length);
        header.put(this.sourceId);

        final byte[] headerData = header.array();

        final var packetNumberBytes = HeaderProtection.encodePacketNumber(this.packetNumber);
        final var payloadBytes = HeaderProtection.encodeFrames(frames, packetNumberBytes.length);

        // The Length value counts the packet number, the payload and 16 extra bytes. For example,
        // 1 + 100 + 16 = 117, which takes two varint bytes.
        final var length = payloadBytes.length + 16 + packetNumberBytes.length;
        final var headerLength = VarIntCodec.encodedLength(length);
        // The extra single byte is reserved for EMPTY_TOKEN_LENGTH, written ahead of the Length
        // field.
        final var fullHeader = ByteBuffer.allocate(headerData.length + 1 + headerLength + packetNumberBytes.length);
        fullHeader.put(headerData);
        fullHeader.put(EMPTY_TOKEN_LENGTH);
        VarIntCodec.encode(length, fullHeader);
        fullHeader.put(packetNumberBytes);
        return HeaderProtection.protect(fullHeader.array(), packetNumberBytes.length, payloadBytes, keys, this.packetNumber);
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && InitialPacket.class == o.getClass()) {
            // The ID and frame arrays are compared by reference, not by content.
            return Arrays.equals(components(), ((InitialPacket) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return InitialPacket.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        String[] names = "g;h;i;j;k".length() == 0 ? new String[0] : "g;h;i;j;k".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(InitialPacket.class, builder, "[");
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
