/*
 * Converts QUIC transport parameters to and from a TLS extension body. getBytes hands encoding to
 * TransportParametersEncoder with the stored version, parameters and role, and PARSER exposes
 * parse as an ExtensionParser. parse walks the body as a sequence of id varint, length varint and
 * value, filling a fresh TransportParams. Any id it does not handle is skipped by its length.
 */
package quic;

import java.nio.ByteBuffer;

import tech.kwik.agent15.TlsConstants.HandshakeType;
import tech.kwik.agent15.alert.DecodeErrorException;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.ExtensionParser;

/**
 * The quic_transport_parameters TLS extension (0x39): written by TransportParametersEncoder,
 * read back into TransportParams.
 */
public final class TransportParametersMessage extends Extension {
    public static final ExtensionParser PARSER = TransportParametersMessage::parse;

    public final QuicVersion version;
    public final TransportParams parameters;
    public final EndpointRole role;

    public TransportParametersMessage(QuicVersion version, TransportParams parameters, EndpointRole role) {
        this.version = version;
        this.parameters = parameters;
        this.role = role;
    }

    @Override
    public byte[] getBytes() {
        return new TransportParametersEncoder(version, parameters, role).encode();
    }

    /**
     * Null (buffer untouched) for any other extension.
     */
    public static Extension parse(ByteBuffer buffer, HandshakeType type) throws DecodeErrorException {
        // The absolute getShort peeks without moving the position, so returning null leaves the
        // buffer for other parsers.
        final int extensionType = buffer.getShort(buffer.position()) & 0xffff;
        if (extensionType != 0x39 && extensionType != 0xffa5) {
            return null;
        }
        // This consumes the type just peeked, then the 16-bit length; end marks where this
        // extension's parameters stop.
        buffer.getShort();
        final int length = buffer.getShort() & 0xffff;
        final int end = buffer.position() + length;
        final TransportParams params = new TransportParams();
        try {
            while (buffer.position() < end) {
                final long id = VarIntCodec.readLong(buffer);
                final int size = VarIntCodec.readInt(buffer);
                // next is fixed before the value is read, so after any case the position jumps to
                // the parameter's end however much the case read. For example, id 0x0c with length
                // 0 reads nothing and stays put.
                final int next = buffer.position() + size;
                // A parameter running past end is rejected rather than read into whatever follows
                // the extension.
                if (next > end) {
                    throw new DecodeErrorException("transport parameter exceeds the extension");
                }
                switch ((int) id) {
                    case 0x00 -> params.originalDestinationConnectionId = bytes(buffer, size);
                    case 0x01 -> params.maxIdleTimeout = VarIntCodec.readLong(buffer);
                    case 0x02 -> params.statelessResetToken = bytes(buffer, size);
                    case 0x03 -> params.maxUdpPayloadSize = VarIntCodec.readLong(buffer);
                    case 0x04 -> params.initialMaxData = VarIntCodec.readLong(buffer);
                    case 0x05 -> params.initialMaxStreamDataBidiLocal = VarIntCodec.readInt(buffer);
                    case 0x06 -> params.initialMaxStreamDataBidiRemote = VarIntCodec.readLong(buffer);
                    case 0x07 -> params.initialMaxStreamDataUni = VarIntCodec.readLong(buffer);
                    case 0x08 -> params.initialMaxStreamsBidi = VarIntCodec.readLong(buffer);
                    case 0x09 -> params.initialMaxStreamsUni = VarIntCodec.readLong(buffer);
                    case 0x0a -> {
                        params.ackDelayExponent = VarIntCodec.readLong(buffer);
                        // The multiplier is 2 to the power of the exponent: exponent 3 gives 8,
                        // the default in TransportParams.
                        params.ackDelayMultiplier = 1 << params.ackDelayExponent;
                    }
                    case 0x0b -> params.maxAckDelay = VarIntCodec.readLong(buffer);
                    // This parameter has no value; its presence alone sets the flag.
                    case 0x0c -> params.disableActiveMigration = true;
                    case 0x0e -> params.activeConnectionIdLimit = VarIntCodec.readLong(buffer);
                    case 0x0f -> params.initialSourceConnectionId = bytes(buffer, size);
                    case 0x10 -> params.retrySourceConnectionId = bytes(buffer, size);
                    case 0x20 -> params.maxDatagramFrameSize = VarIntCodec.readInt(buffer);
                    default -> {
                        // unknown and unused parameters (preferred address, version information)
                    }
                }
                buffer.position(next);
            }
        } catch (RuntimeException e) {
            // Buffer underflow and readInt's IllegalArgumentException both surface here as a TLS
            // decode error.
            throw new DecodeErrorException("invalid transport parameters");
        }
        // The version is fixed to V1 and the role is left null, so only parameters carries meaning
        // in a parsed message.
        return new TransportParametersMessage(QuicVersion.V1, params, null);
    }

    /**
     * Reads exactly size bytes; an underflow throws and is caught by parse.
     */
    private static byte[] bytes(ByteBuffer buffer, int size) {
        final byte[] bytes = new byte[size];
        buffer.get(bytes);
        return bytes;
    }
}
