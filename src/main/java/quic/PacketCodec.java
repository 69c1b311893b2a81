/*
 * Decodes received QUIC packets in two steps. First, parseInitialPacket or parseHandshakePacket
 * reads the long-header fields after the flags byte into an EncryptedPacket and leaves the buffer
 * just past them. Then unprotect reads the length varint, and unprotectPayload removes header
 * protection, recovers the full packet number, decrypts the payload with a GCM-mode cipher and
 * parses the plaintext into frames. The header's flags, packetStart and packetType drive the
 * unmasking, the AAD and the choice of Packet record. Malformed input surfaces as
 * InvalidPacketException and a failed authentication as DecryptionException.
 */
package quic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;

import transport.DecryptionException;
import transport.InvalidPacketException;

/**
 * Decoding of QUIC packets.
 */
public interface PacketCodec {

    /**
     * The varint at the current position counts the packet-number bytes plus the protected
     * payload. Decoding continues from just after it, so the buffer must already be positioned at
     * the length field.
     */
    static Packet unprotect(final EncryptedPacket header, final ByteBuffer in, final PacketKeys packetKeys,
                            final long largestReceivedPacketNumber, final TransportParams transportParams) throws InvalidPacketException, DecryptionException {
        final int length = VarIntCodec.readInt(in);
        return unprotectPayload(header, in, length, packetKeys, largestReceivedPacketNumber, transportParams);
    }

    /**
     * Remove the header protection of a packet and decrypt its payload.
     */
    static Packet unprotectPayload(final EncryptedPacket header, final ByteBuffer packetData, final int payloadLength,
                                   final PacketKeys packetKeys,
                                   final long largestReceivedPacketNumber, final TransportParams transportParams) throws InvalidPacketException, DecryptionException {

        // The whole packet number and payload must already be in the buffer; this is checked
        // before anything else is consumed.
        if (packetData.remaining() < payloadLength) {
            throw new InvalidPacketException("invalid packet length");
        }

        // the header protection sample is taken 4 bytes after the start of the packet number
        final int pnOffset = packetData.position();
        if (packetData.remaining() < 4) {
            throw new InvalidPacketException("invalid packet length");
        }
        // The sample offset assumes the longest, four-byte packet number, because the real length
        // is only known after the first byte is unmasked.
        packetData.position(pnOffset + 4);

        // A 16-byte sample feeds the mask. A packet too short to supply it is rejected here
        // instead of failing with a buffer underflow.
        final int sampleLength = 16;
        if (packetData.remaining() < sampleLength) {
            throw new InvalidPacketException("invalid packet length");
        }
        final byte[] sample = new byte[sampleLength];
        packetData.get(sample);

        final byte[] mask = HeaderProtection.createMask(sample, 4, packetKeys);

        // long headers unmask the low 4 bits of the first byte, short headers the low 5 bits
        final byte firstPacketByte = (byte) (header.flags ^ ((header.flags & 0x80) == 0x80 ? (mask[0] & 0x0F) : mask[0] & 0x1F));
        // A key phase bit that differs from the current keys in a 1-RTT packet means the keys were updated.
        final PacketKeys newKeys;
        final PacketKeys keysToUse;
        // Only 1-RTT packets carry a key phase. Bit 0x04 of the unmasked first byte is compared
        // with the parity of packetKeys.keyPhase; for example, keyPhase 3 expects the bit to be 1.
        // On a mismatch the next keys are derived, used for this decryption and returned in the
        // OneRttPacket; otherwise newKeys stays null.
        if (header.packetType == PacketSpace.App && (packetKeys.keyPhase % 2) != ((firstPacketByte & 0x04) >> 2)) {
            newKeys = PacketKeys.computeNextKeys(header.version, packetKeys);
            keysToUse = newKeys;

        } else {
            newKeys = null;
            keysToUse = packetKeys;
        }
        // Reading the sample moved past the packet number, so the position is rewound to it.
        packetData.position(pnOffset);

        // get the packet number length
        final int packetNumberLength = (firstPacketByte & 0x03) + 1;

        // then apply the mask to the packet number
        final byte[] packetNumberRaw = new byte[packetNumberLength];
        packetData.get(packetNumberRaw);
        final byte[] packetNumberDecrypted = new byte[packetNumberLength];
        for (int i = 0; i < packetNumberLength; i++) {
            // Mask byte 0 was spent on the first byte, so packet-number byte i uses mask byte i +
            // 1.
            packetNumberDecrypted[i] = (byte) (packetNumberRaw[i] ^ mask[i + 1]);
        }

        // reconstruct the full packet number from its truncated form
        int truncated_packet_number = 0;
        for (int i = 0; i < packetNumberLength; i++) {
            // The bytes are assembled big-endian, for example bytes 0x01 0x2c give 300.
            truncated_packet_number = (truncated_packet_number << 8) | (packetNumberDecrypted[i] & 0xFF);
        }

        // 0 minus 2^(8·length) is a long whose low 8·length bits are zero and all higher bits are
        // set. For a one-byte packet number it is ...FF00, which keeps only the high part of the
        // expected number.
        final long pnMask = 0L - (1L << packetNumberLength * 8);
        final long expected_packet_number = largestReceivedPacketNumber + 1;
        final long pnWin = (1L << (packetNumberLength * 8));
        final long pnHwin = pnWin / 2L;
        // The candidate takes the high bits from the expected number and the low bits from the
        // wire. The branches below then move it by one window toward the expected value when it is
        // more than half a window away.
        final long candidatePN = (expected_packet_number & pnMask) | truncated_packet_number;
        final long packetNumber;

        // Example with a one-byte number: largest received 300 and truncated 0xF0. Then expected
        // is 301, the window is 256 and the half window is 128. The candidate is 256 | 240 = 496,
        // and since 496 > 301 + 128 and 496 ≥ 256, the result is 496 - 256 = 240. With largest 255
        // and truncated 2, the candidate is 258, which is within range and kept.
        if (candidatePN <= expected_packet_number - pnHwin && candidatePN < (1L << 62) - pnWin) {
            packetNumber = candidatePN + pnWin;
        } else if (candidatePN > expected_packet_number + pnHwin && candidatePN >= pnWin) {
            packetNumber = candidatePN - pnWin;
        } else {
            packetNumber = candidatePN;
        }

        // Calculate Authenticated Additional Data for decryption
        final var headerPnEnd = packetData.position();
        // The AAD runs from offset header.packetStart to the end of the packet number; its
        // first byte and trailing packet-number bytes are overwritten below with the unmasked
        // values.
        final var aadLen = headerPnEnd - header.packetStart;
        final byte[] aad = new byte[aadLen];
        // The header bytes are copied as received, then the position is restored to the end of the
        // packet number for the payload.
        packetData.position(header.packetStart);

        packetData.get(aad);
        // The AAD must hold the unprotected header, so the masked first byte is replaced by the
        // unmasked one.
        aad[0] = firstPacketByte;
        packetData.position(headerPnEnd);

        // put the unmasked packet number into the AAD
        System.arraycopy(packetNumberDecrypted, 0, aad, aadLen - packetNumberLength, packetNumberLength);

        // The length field included the packet-number bytes; the rest is ciphertext followed by
        // the tag. A result of zero or less is rejected.
        final int decryptedLength = payloadLength - packetNumberLength;
        if (decryptedLength < 1) {
            throw new InvalidPacketException("invalid packet length");
        }

        // Decrypt the contents of the packet.
        packetData.position(headerPnEnd + decryptedLength);

        // build the nonce from the IV and the packet number
        final ByteBuffer nonceBuf = ByteBuffer.allocate(12);
        // The nonce is the IV XOR (four zero bytes followed by the 8-byte big-endian packet
        // number). For example, packet number 258 (0x0102) changes only the last two IV bytes, by
        // 0x01 and 0x02.
        nonceBuf.putInt(0);
        nonceBuf.putLong(packetNumber);
        final byte[] nonce = new byte[12];
        int nonceBufOff = 0;
        for (byte b : nonceBuf.array()) {
            // The array index on the left is evaluated before the post-increment on the right, so
            // nonce[i] is always paired with iv[i].
            nonce[nonceBufOff] = (byte) (b ^ keysToUse.iv[nonceBufOff++]);
        }
        final var cipher = keysToUse.cipher;

        final byte[] packetBytes = packetData.array();
        final byte[] decrypted;

        if (packetBytes.length <= 16) {
            throw new DecryptionException("ciphertext must be longer than 16 bytes");
        } else {
            try {
                // GCM uses a 128-bit tag here. doFinal checks it over the AAD and ciphertext and
                // returns the plaintext without the tag.
                final GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
                cipher.init(Cipher.DECRYPT_MODE, keysToUse.key, spec);
                cipher.updateAAD(aad);
                decrypted = cipher.doFinal(packetBytes, headerPnEnd, decryptedLength);
            } catch (final AEADBadTagException ex) {
                throw new DecryptionException(ex.toString());
            } catch (final InvalidKeyException ex) {
                throw new IllegalStateException(ex);
            } catch (final InvalidAlgorithmParameterException ex) {
                throw new IllegalStateException(ex);
            } catch (final IllegalBlockSizeException ex) {
                throw new IllegalStateException(ex);
            } catch (final BadPaddingException ex) {
                throw new IllegalStateException(ex);
            }
        }

        final ByteBuffer decryptedData = ByteBuffer.wrap(decrypted);
        final List<FrameCodec> frames = new ArrayList<>();
        try {
            // Frames are read back to back until the plaintext is used up. Each case consumes its
            // type's fields in wire order, so a misread length shifts every later frame.
            while (decryptedData.remaining() > 0) {
                final byte frameType = decryptedData.get();
                final FrameCodec frame;
                // The type is a signed byte, so values 0x80 and above are negative, match no case
                // and reach the default, which throws.
                switch (frameType) {
                    case 0x00:
                        frame = FrameCodec.readPaddingFrame(decryptedData);
                        break;
                    case 0x01:
                        frame = new PingFrame();
                        break;
                    // Both ACK types share one reader, which also receives the transport
                    // parameters.
                    case 0x02, 0x03:
                        frame = FrameCodec.readAckFrame(decryptedData, transportParams);
                        break;
                    case 0x04:
                        frame = new ResetStreamFrame(VarIntCodec.readInt(decryptedData),
                                VarIntCodec.readLong(decryptedData), VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x05:
                        frame = new StopSendingFrame(VarIntCodec.readInt(decryptedData),
                                VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x06:
                        frame = FrameCodec.readCryptoFrame(decryptedData);
                        break;
                    case 0x07: {
                        final int tokenLength = VarIntCodec.readInt(decryptedData);
                        // The token length is checked against the remaining plaintext before the
                        // array is allocated, so an oversized length fails cleanly.
                        if (tokenLength < 0 || tokenLength > decryptedData.remaining()) {
                            throw new InvalidPacketException("invalid token length");
                        }
                        final byte[] token = new byte[tokenLength];
                        decryptedData.get(token);
                        frame = new NewTokenFrame(token);
                        break;
                    }
                    case 0x10:
                        frame = new MaxDataFrame(VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x11:
                        // The stream id is read as a long and narrowed to int.
                        frame = new MaxStreamDataFrame((int) VarIntCodec.readLong(decryptedData),
                                VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x12, 0x13:
                        // The boolean is true for type 0x12 and false for 0x13.
                        frame = new MaxStreamsFrame(VarIntCodec.readLong(decryptedData),
                                frameType == 0x12);
                        break;
                    case 0x14:
                        frame = new DataBlockedFrame(VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x15:
                        frame = new StreamDataBlockedFrame(VarIntCodec.readInt(decryptedData),
                                VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x16, 0x17:
                        // Here the boolean comes first and is true for type 0x16.
                        frame = new StreamsBlockedFrame(frameType == 0x16,
                                (int) VarIntCodec.readLong(decryptedData));
                        break;
                    case 0x18:
                        frame = FrameCodec.readNewConnectionIdFrame(decryptedData);
                        break;
                    case 0x19:
                        frame = new ConnectionIdFrame(VarIntCodec.readInt(decryptedData));
                        break;
                    case 0x1a: {
                        // Path challenge and response data is a fixed eight bytes. Fewer remaining
                        // bytes raise BufferUnderflowException, which is converted below.
                        final byte[] data = new byte[8];
                        decryptedData.get(data);
                        frame = new PathChallengeFrame(data);
                        break;
                    }
                    case 0x1b: {
                        final byte[] data = new byte[8];
                        decryptedData.get(data);
                        frame = new PathResponseFrame(data);
                        break;
                    }
                    case 0x1c, 0x1d:
                        frame = FrameCodec.readConnectionCloseFrame(frameType, decryptedData);
                        break;
                    case 0x1e:
                        frame = new HandshakeDoneFrame();
                        break;
                    case 0x30, 0x31:
                        frame = FrameCodec.readDatagramFrame(frameType, decryptedData);
                        break;
                    default:
                        // Types 0x08 through 0x0f are stream frames whose low three bits vary, so
                        // the full type is passed to readStreamFrame.
                        if (frameType >= 0x08 && frameType <= 0x0f) {
                            frame = FrameCodec.readStreamFrame(frameType, decryptedData);
                        } else {
                            throw new InvalidPacketException("Receipt a frame of unknown type");
                        }
                }
                frames.add(frame);
            }
        } catch (IllegalArgumentException ex) {
            throw new InvalidPacketException(ex.getMessage());
        } catch (BufferUnderflowException ex) {
            throw new InvalidPacketException(ex.getMessage());
        }
        
        final FrameCodec[] allFrames = frames.toArray(new FrameCodec[frames.size()]);

        final Packet decodedPacket;
        // The App space yields a OneRttPacket carrying any new keys, and Initial yields a packet
        // carrying the header token. Every other space is wrapped in a VersionNegotiationPacket.
        if (header.packetType == PacketSpace.App) {
            decodedPacket = new OneRttPacket(header, allFrames, packetNumber, newKeys);
        } else if(header.packetType == PacketSpace.Initial) {
            decodedPacket = new ReceivedInitialPacket(header, allFrames, packetNumber, header.token);
        }else {
            decodedPacket = new VersionNegotiationPacket(header, allFrames, packetNumber);    
        }
        return decodedPacket;
    }

    /**
     * Parse the raw, encrypted QUIC initial header.
     */
    static EncryptedPacket parseInitialPacket(final ByteBuffer packetBuffer, final byte flags,
                                              final int packetStart, final QuicVersion version) throws InvalidPacketException {
        // Bits 0x30 of the flags hold the long-header type; for example, flags 0xc0 give type 0,
        // which is accepted only for a non-v2 version. A mismatch throws an unchecked
        // RuntimeException, not InvalidPacketException.
        final var pt = flags & 0x30;
        if (pt >> 4 != (version.isV2() ? 1 : 0)) {
            throw new RuntimeException();
        }
        // The length byte is signed, so lengths of 128 and up read as negative and are rejected
        // along with lengths above 20.
        final var destinationConnectionIdLength = packetBuffer.get();
        if (destinationConnectionIdLength < 0 || destinationConnectionIdLength > 20) {
            throw new InvalidPacketException("invalid packet length");
        }
        if (packetBuffer.remaining() < destinationConnectionIdLength) {
            throw new InvalidPacketException("invalid packet length");
        }
        final byte[] destinationId = new byte[destinationConnectionIdLength];
        packetBuffer.get(destinationId);

        final byte sourceConnectionIdLength = packetBuffer.get();
        if (sourceConnectionIdLength < 0 || sourceConnectionIdLength > 20) {
            throw new InvalidPacketException("invalid packet length");
        }
        if (packetBuffer.remaining() < sourceConnectionIdLength) {
            throw new InvalidPacketException("invalid packet length");
        }
        final byte[] sourceConnectionId = new byte[sourceConnectionIdLength];
        packetBuffer.get(sourceConnectionId);

        final long tokenLength = VarIntCodec.readLong(packetBuffer);
        final byte[] token;
        // A zero token length leaves the token null rather than an empty array. The length is
        // checked against the remaining bytes before the array is allocated.
        if (tokenLength <= 0) {
            token = null;
        } else {
            if (tokenLength > packetBuffer.remaining()) {
                throw new InvalidPacketException("invalid packet length");
            }
            token = new byte[(int) tokenLength];
            packetBuffer.get(token);
        }

        // The buffer is left just after the token, where unprotect expects the length varint.
        return new EncryptedPacket(PacketSpace.Initial, version, flags, packetStart, destinationId, sourceConnectionId, token);
    }

    static EncryptedPacket parseHandshakePacket(final ByteBuffer packetBuffer, final byte flags,
                                                final int packetStart, final QuicVersion version) throws InvalidPacketException {
        final byte pt = (byte) (flags & 0x30);
        final byte handshakeType = (byte) (pt >> 4);
        // The Handshake type is 3 for v2 and 2 otherwise. A mismatch is treated as a caller error,
        // not as a malformed packet.
        if (handshakeType != (version.isV2() ? 3 : 2)) {
            throw new IllegalStateException("Programming error: " +
                    "this method shouldn't have been called if packet is not Initial");
        }
        final byte destinationConnectionIdLength = packetBuffer.get();
        if (destinationConnectionIdLength < 0 || destinationConnectionIdLength > 20) {
            throw new InvalidPacketException("invalid packet length");
        }
        if (packetBuffer.remaining() < destinationConnectionIdLength) {
            throw new InvalidPacketException("invalid packet length");
        }
        final byte[] destinationId = new byte[destinationConnectionIdLength];
        packetBuffer.get(destinationId);

        final byte sourceConnectionIdLength = packetBuffer.get();
        if (sourceConnectionIdLength < 0 || sourceConnectionIdLength > 20) {
            throw new InvalidPacketException("invalid packet length");
        }
        if (packetBuffer.remaining() < sourceConnectionIdLength) {
            throw new InvalidPacketException("invalid packet length");
        }
        final byte[] sourceConnectionId = new byte[sourceConnectionIdLength];
        packetBuffer.get(sourceConnectionId);

        // Handshake headers have no token, so null is passed and the buffer is left just after the
        // source connection id.
        return new EncryptedPacket(PacketSpace.Handshake, version, flags, packetStart, destinationId,
                sourceConnectionId, null);
    }

    /**
     * True when type equals the value parseInitialPacket requires for pt >> 4: 1 when
     * version.isV2(), else 0.
     */
    static boolean isInitialType(final int type, QuicVersion version) {
        if (version.isV2()) {
            return type == 1;
        } else {
            return type == 0;
        }
    }
}
