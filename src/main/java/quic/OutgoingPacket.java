/*
 * Collects CryptoFrames for one outgoing packet, each paired with a consumer, and estimates the
 * serialized size before anything is written. Frames are appended through addFrame, which keeps
 * the frames and consumers lists index-aligned. getPacketSize adds header bytes that depend on the
 * packet space to the frames' data length plus a caller-supplied extra length. Equality and
 * hashing run over all six fields together.
 */
package quic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * A QUIC packet during construction. Frames can be added to packet before serialization.
 */
public final class OutgoingPacket
{
    /**
     * Index i here belongs with consumers index i; FrameDispatcher relies on that pairing.
     */
    public final List<CryptoFrame> frames;
    public final List<Consumer> consumers;

    public final PacketSpace packetType;
    public final byte[] token;
    public final byte[] destinationId;
    public final long packetNumber;

    public OutgoingPacket(PacketSpace packetType,
                          ArrayList<CryptoFrame> frames,
                          ArrayList<Consumer> consumers,
                          long packetNumber, byte[] token, byte[] destinationId) {
        this.packetType=packetType;
        this.frames=frames;
        this.consumers=consumers;
        this.packetNumber=packetNumber;
        this.token=token;
        this.destinationId=destinationId;
    }

    private Object[] fields() {
        return new Object[]{packetType, frames, consumers, packetNumber, token, destinationId};
    }

    @Override
    public boolean equals(Object o) {
        // Only exact OutgoingPacket instances can be equal; the class is final, so subclasses
        // cannot arise.
        if (o == null || o.getClass() != OutgoingPacket.class)
            return false;
        // Arrays.equals calls each field's equals, so the byte[] token and destinationId compare
        // by identity, not by content.
        return Arrays.equals(fields(), ((OutgoingPacket) o).fields());
    }

    @Override
    public int hashCode() {
        return OutgoingPacket.class.hashCode() + Arrays.hashCode(fields()) * 31;
    }

    public int getPayloadLength() {
        int sum = 0;
        for (var f : frames) { sum += f.data.length; }
        return sum;
    }

    /**
     * length is extra payload being considered, added to the frames already held. Example for
     * Initial with an 8-byte destination id, empty token, 50 bytes of frames and length 0:
     * 1+4+1+8+1+0+1 = 16, 51 <= 63 adds 1 giving 17, then 17+1+50+16 = 84.
     */
    public int getPacketSize(final int length) {
        return switch (this.packetType) {
            case Initial -> {
                final var payloadLength = getPayloadLength() + length;
                var packetSize = 1 + 4 + 1 + this.destinationId.length + 1 + this.token.length + 1;
                packetSize += payloadLength + 1 <= 63
                        ?  1
                        : 2;
                yield packetSize + 1 + payloadLength + 16;
            }
            // Same shape as Initial but one byte shorter: the example above gives 15, then 16,
            // then 17, and 17+50+16 = 83.
            case Handshake -> {
                final var payloadLength = getPayloadLength() + length;
                var packetSize = 1 + 4 + 1 + this.destinationId.length + 1 + this.token.length;
                packetSize++;
                if (payloadLength + 1 <= 63)
                    packetSize++;
                else
                    packetSize += 2;
                yield packetSize + payloadLength + 16;
            }
            case App -> {
                final var payloadLength = getPayloadLength() + length;
                // Short form with no version, token or length field: 8-byte id and 50 bytes of
                // frames give 1+8+1+50+16 = 76.
                yield 1 + this.destinationId.length + 1 + payloadLength + 16;
            }
        };
    }

    public void addFrame(CryptoFrame frame, Consumer consumer) {
        frames.add(frame);
        consumers.add(consumer);
    }

    @Override
    public String toString() {
        // Arrays in this string print as identity hashes, not their bytes.
        return "OutgoingPacket[" +
                "packetType=" + packetType +
                ", frames=" + frames +
                ", consumers=" + consumers +
                ", packetNumber=" + packetNumber +
                ", token=" + token +
                ", destinationId=" + destinationId +
                ']';
    }
}
