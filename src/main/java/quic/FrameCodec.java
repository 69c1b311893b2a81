/*
 * Static decoders for QUIC frame bodies, each called with the buffer positioned just after the
 * frame type byte; some take that byte as an argument to read its flag bits. Variable-length
 * integers come from VarIntCodec, and most wire-declared lengths pass through checkedLength before
 * an array is allocated. A frame that runs past the limit makes the buffer or the codec throw, and
 * the caller sees the exception.
 */
package quic;

import codec.InvalidPacketException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import util.ByteUtils;

/**
 * Decoders for QUIC frames read from a {@link ByteBuffer}.
 */
public interface FrameCodec {
    /**
     * The frame type recorded in a CONNECTION_CLOSE frame that carries none.
     */
    int defaultTag = 0;

    FrameType frameType();

    /**
     * Rejects a negative length or one larger than the bytes left; for example, a length of 300
     * with 120 bytes remaining throws. The int cast is therefore bounded by remaining().
     */
    private static int checkedLength(final long length, final ByteBuffer buf) {
        if (length < 0 || length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        return (int) length;
    }

    static ReceivedCryptoFrame readCryptoFrame(final ByteBuffer buf) throws InvalidPacketException {
        final var offset = VarIntCodec.readVarLong(buf);
        final var length = checkedLength(VarIntCodec.readVarInt(buf), buf);
        final var data = new byte[length];
        buf.get(data);
        return new ReceivedCryptoFrame(offset, data, length);
    }

    static StreamFrame readStreamFrame(final byte type, final ByteBuffer buf) throws InvalidPacketException {
        // Type bits 0x04 mean an offset is present, 0x02 a length, and 0x01 FIN; type 0x0e has an
        // offset and a length but no FIN.
        final var offsetBit = (type & 0x04) == 0x04;
        final var streamLengthBit = (type & 0x02) == 0x02;
        final var finBit = (type & 0x01) == 1;

        final var prevPosition = buf.position();
        final var streamId = VarIntCodec.readVarInt(buf);
        final var offset = offsetBit ? VarIntCodec.readVarLong(buf) : 0;
        final var streamLength = streamLengthBit ?
                checkedLength(VarIntCodec.readVarInt(buf), buf) : (buf.limit() - buf.position());
        final var streamData = new byte[streamLength];
        buf.get(streamData);
        // Counts the bytes consumed from the stream ID onward, excluding the type byte.
        final var length = buf.position() - prevPosition;

        return new StreamFrame(streamId, finBit, offset, streamLength, streamData, length);
    }

    static NewConnectionIdFrame readNewConnectionIdFrame(final ByteBuffer buf) throws InvalidPacketException {
        final var sequenceNumber = VarIntCodec.readVarInt(buf);
        final var retirePriorTo = VarIntCodec.readVarInt(buf);
        final var connectionIdLength = buf.get();
        final var connectionId = new byte[connectionIdLength];
        buf.get(connectionId);
        // The stateless reset token is always 16 bytes.
        final var statelessResetToken = new byte[16];
        buf.get(statelessResetToken);
        return new NewConnectionIdFrame(sequenceNumber, retirePriorTo, connectionId,
                statelessResetToken);
    }

    static DatagramFrame readDatagramFrame(final byte type,
                                           final ByteBuffer buf) throws InvalidPacketException {
        final var length = buf.remaining();
        // Type 0x31 carries an explicit length; any other type takes everything remaining,
        // measured before any read.
        final var lengthBit = type == (byte) 0x31;
        final var data =  new byte[lengthBit ? checkedLength(VarIntCodec.readVarInt(buf), buf) : length];
        buf.get(data);
        return new DatagramFrame(lengthBit, data);
    }

    static ConnectionCloseFrame readConnectionCloseFrame(final byte type,
                                                         final ByteBuffer buf) throws InvalidPacketException {
        final var errorCode = VarIntCodec.readVarLong(buf);
        // Only type 0x1c carries the type of the frame that triggered the close.
        final var frameType = type == (byte) 0x1c ? VarIntCodec.readVarInt(buf) : defaultTag;
        var reason = ByteUtils.EMPTY;
        final var reasonLength = checkedLength(VarIntCodec.readVarInt(buf), buf);
        if (reasonLength > 0) {
            reason = new byte[reasonLength];
            buf.get(reason);
        }

        // The CRYPTO_ERROR are codes between 0x100 and 0x1ff, which
        // each map to a corresponding alert code.
        final var cryptoAlert = type == (byte) 0x1c && errorCode >= 0x100 && errorCode < 0x200 ?
                (int) (errorCode - 0x100) : -1;

        // With an error code of 0x12a, cryptoAlert is 0x2a; outside 0x100 to 0x1ff, or for any
        // type other than 0x1c, it is -1.
        return new ConnectionCloseFrame(type, frameType, reason, errorCode, cryptoAlert);
    }

    /**
     * Counts consecutive zero bytes up to the limit; for the bytes 00 00 06 it returns 2 and
     * leaves the position on 06.
     */
    static PaddingFrame readPaddingFrame(final ByteBuffer buf) {
        var padding = 0x00;
        byte next = 0x00;
        while (buf.position() < buf.limit()) {
            next = buf.get();
            if (next != 0x00) {
                break;
            }
            padding += 1;
        }
        // Step back over the first non-padding byte
        if (next != 0x00) {
            buf.position(buf.position() - 1);
        }
        return new PaddingFrame(padding);
    }

    /**
     * Ranges are stored as [largest, smallest] pairs in descending order. With a largest of 100
     * and a first-range field of 4, the first pair is 100 to 96. A following gap field of 1 and
     * length field of 2 give the pair 93 to 91.
     */
    static AckRangesFrame readAckFrame(final ByteBuffer buf, final TransportParams params) throws InvalidPacketException {
        // Multiplier for the encoded ACK delay; 8 when no parameters are known
        final var delayMultiplier = params != null ? params.ackDelayMultiplier : 8;
        final var largestAcknowledged = VarIntCodec.readVarLong(buf);
        // The raw delay is scaled by the multiplier and divided by 1000; a raw 2000 with
        // multiplier 8 gives 16.
        final var ackDelay = (int) VarIntCodec.readVarLong(buf) * delayMultiplier / 1000;
        // Bounding the range count by the bytes remaining limits the array size, since each range
        // needs at least two bytes.
        final var rangeCount = checkedLength(VarIntCodec.readVarLong(buf), buf);
        final var ranges = new long[(rangeCount + 1) * 2];
        final var firstRange = VarIntCodec.readVarInt(buf) + 1;
        ranges[0] = largestAcknowledged;
        ranges[1] = largestAcknowledged - firstRange + 1L;
        var smallest = largestAcknowledged - (firstRange - 1);
        var index = 1;
        for (var i = 0; i < rangeCount; i++) {
            final var gap = VarIntCodec.readVarInt(buf) + 1;
            final var rangeLength = VarIntCodec.readVarInt(buf) + 1;
            final var largest = smallest - gap - 1L;
            index++;
            ranges[index] = largest;
            index++;
            ranges[index] = largest - rangeLength + 1L;
            smallest -= gap + rangeLength;
        }
        return new AckRangesFrame(ranges, largestAcknowledged, ackDelay);
    }
}
