package quic;

import codec.Encodable;
import java.nio.ByteBuffer;
import mapping.FrameTypeMap;

/**
 * This record allows for the transformation of the {@link TransportParams}
 * into a continuous sequence of bytes
 * @param  version The {@link QuicVersion} instance
 * @param  params The {@link TransportParams} object to encode
 * @param  endpoint The peer {@link EndpointRole} (server or client)
 */
public record TransportParametersEncoder(QuicVersion version,
                                         TransportParams params,
                                         EndpointRole endpoint) implements Encodable {

    /**
     * Given a {@link ByteBuffer}, encodes a QUIC transport parameter into it
     *
     * @param buf   The destination buffer (provided by {@link #encode()})
     * @param paramID The transport parameter ID
     * @param value The contents of the transport parameter
     */
    public static void writeVarIntParam(final ByteBuffer buf, final int paramID, final long value) {
        // The integer codepoint of the transport parameter, and then its length
        VarIntCodec.writeVarInt(FrameTypeMap.encode(paramID), buf);
        buf.mark();

        final int length = VarIntCodec.writeVarLong(value, buf);

        buf.reset();

        VarIntCodec.writeVarInt(length, buf);
        VarIntCodec.writeVarLong(value, buf);
    }

    /**
     * Given a {@link ByteBuffer}, encodes a QUIC transport parameter into it
     *
     * @param buf   The destination buffer (provided by {@link #encode()})
     * @param paramID The transport parameter ID
     * @param value The contents of the transport parameter
     */
    public static void writeBytesParam(final ByteBuffer buf, final int paramID,
                                       final byte[] value) {
        // The integer codepoint of the transport parameter, the length, and then its bytes
        VarIntCodec.writeVarInt(FrameTypeMap.encode(paramID), buf);
        VarIntCodec.writeVarInt(value.length, buf);
        buf.put(value);
    }

    /**
     * Checks a parameter ID against the codepoint expected for the given version.
     * @param paramID The transport parameter ID
     * @param version The QUIC version number
     * @return Whether the ID matches the codepoint for that version
     */
    public static boolean matchesCodepoint(final int paramID, final QuicVersion version) {
        final var finalVersion = version.number == QuicVersion.V1.number || version.number == QuicVersion.V2.number;

        return finalVersion ? paramID == 0x39 : paramID == 0xffa5;
    }

    @Override
    public byte[] encode() {
        var buf = ByteBuffer.allocate(1024);

        final var usesNewCodepoint = (!version.equals(QuicVersion.NEGOTIATION)) && !version.isLegacy();

        final var codepoint = (short) (usesNewCodepoint ? 0x39 : 0xffa5);
        buf.putShort(codepoint);
        buf.putShort((short) 0);   // transport param length [PLACEHOLDER]

        final var isServer = endpoint == EndpointRole.Server;
        if (isServer) {
            writeBytesParam(buf, 1, params().originalDestinationConnectionId);
        }
        writeVarIntParam(buf, 2, params().maxIdleTimeout);
        if (isServer && params().statelessResetToken != null) {
            writeBytesParam(buf, 3, params().statelessResetToken);
        }
        writeVarIntParam(buf, 4, params().maxUdpPayloadSize);
        writeVarIntParam(buf, 5, params().initialMaxData);
        writeVarIntParam(buf, 6, params().initialMaxStreamDataBidiLocal);
        writeVarIntParam(buf, 7, params().initialMaxStreamDataBidiRemote);
        writeVarIntParam(buf, 8, params().initialMaxStreamDataUni);
        writeVarIntParam(buf, 9, params().initialMaxStreamsBidi);
        writeVarIntParam(buf, 10, params().initialMaxStreamsUni);
        writeVarIntParam(buf, 11, params().ackDelayExponent);
        writeVarIntParam(buf, 12, params().maxAckDelay);
        writeVarIntParam(buf, 19, params().activeConnectionIdLimit);

        writeVarIntParam(buf, 15, params().maxDatagramFrameSize);
        writeBytesParam(buf, 16, params().initialSourceConnectionId);

        if (isServer && params().retrySourceConnectionId != null) {
            writeBytesParam(buf, 17, params().retrySourceConnectionId);
        }
        // Parameter 18 carries one version followed by a list of versions
        final var versionInformation = params().versionInformation;
        if (versionInformation != null) {
            final var otherVersions = versionInformation.otherVersions;
            final var versionBuffer = ByteBuffer.allocate(4 + 4 * otherVersions.length);

            versionBuffer.put(versionInformation.chosenVersion.encode());

            for (final var otherVersion: otherVersions) {
                versionBuffer.put(otherVersion.encode());
            }

            writeBytesParam(buf, 18, versionBuffer.array());
        }

        final int totalLength = buf.position();
        buf.limit(totalLength);

        // Fill in the length of the parameters after the 2-byte codepoint and 2-byte length
        buf.putShort(2, (short) (totalLength - 2 - 2));

        final var parameters = new byte[totalLength];
        buf.flip();
        buf.get(parameters);

        return parameters;
    }
}
