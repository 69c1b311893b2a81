/*
 * Holds a Handshake-space packet, meaning its version, connection IDs, crypto frames and packet
 * number, and serializes it. getHeaderLength estimates the full encoded size. write builds the
 * long header, then the varint Length field and packet number bytes. It passes that header, the
 * packet-number size and the encoded frames to HeaderProtection.protect with the given keys.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import records.RecordBase;

public final class HandshakePacket extends RecordBase implements QuicPayload {

    public final QuicVersion version;
    public final byte[] destinationId;
    public final byte[] sourceId;
    public final CryptoFrame[] frames;
    public final long packetNumber;

    public HandshakePacket(final long packetNumber,
                    final QuicVersion version,
                    final byte[] destinationId,
                    final byte[] sourceId,
                    final CryptoFrame[] frames) {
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
        return PacketSpace.Handshake;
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
        // A one-byte varint holds at most 63, so a length above that is counted as two bytes. The
        // packet number is counted as one byte.
        final int payloadLengthFieldLength = payloadLength + 1 > 63 ? 2 : 1;
        final var packetNumberLength = 1;
        // Sums the first byte, 4 version bytes, two ID length bytes with both IDs, the length
        // field, the packet number, the payload and 16 bytes. With 8-byte IDs and a 100-byte
        // payload this is 1+4+1+8+1+8+2+1+100+16 = 142.
        return 1 +
                4 +
                1 +
                destinationId.length +
                1 +
                sourceId.length +
                payloadLengthFieldLength +
                packetNumberLength +
                payloadLength +
                16;
    }

    @Override
    public byte[] write(PacketKeys keys) {
        // Sets the long-header type bits: 0xc0 | (2 << 4) = 0xe0 normally, and 0xc0 | (3 << 4) =
        // 0xf0 when the version reports V2.
        short preBits = 2;
        if (version.isV2()) {
            preBits = 3;
        }
        final var flags = HeaderProtection.encodeFirstByte(((byte) (0xc0 | (preBits << 4))), this.packetNumber);
        HeaderProtection.encodeFirstByte(flags, this.packetNumber);
        final var versionBytes = version.toBytes();
        // Sized for the flags, the version bytes, one length byte per ID and the two IDs. Each ID
        // length is written as a single byte.
        final var header = ByteBuffer.allocate(versionBytes.length + 1 + 1 + destinationId.length + 1 + sourceId.length);

        header.put(flags);
        header.put(versionBytes);
        header.put((byte) this.destinationId.length);
        header.put(this.destinationId);
        header.put((byte) this.sourceId.length);
        header.put(this.sourceId);

        final byte[] headerData = header.array();
        final var packetNumberBytes = HeaderProtection.encodePacketNumber(this.packetNumber);
        final var payloadBytes = HeaderProtection.encodeFrames(frames, packetNumberBytes.length);

        // The Length value counts the packet number, the payload and 16 extra bytes. A 1-byte
        // packet number and a 100-byte payload give 117, which needs a two-byte varint.
        final var len = payloadBytes.length + 16 + packetNumberBytes.length;
        final var headerLength = VarIntCodec.encodedLength(len);
        // After the fixed header comes the varint Length and then the packet number; protect is
        // also told the packet number's size.
        final var fullHeader = ByteBuffer.allocate(headerData.length + packetNumberBytes.length + headerLength);
        fullHeader.put(headerData);
        VarIntCodec.encode(len, fullHeader);
        fullHeader.put(packetNumberBytes);
        return HeaderProtection.protect(fullHeader.array(), packetNumberBytes.length, payloadBytes, keys, this.packetNumber);
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && HandshakePacket.class == o.getClass()) {
            // The ID and frame arrays are compared by reference, so two packets are equal only
            // when they share the same array instances.
            return Arrays.equals(components(), ((HandshakePacket) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return HandshakePacket.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        String[] names = "g;h;i;j;k".length() == 0 ? new String[0] : "g;h;i;j;k".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(HandshakePacket.class, builder, "[");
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
