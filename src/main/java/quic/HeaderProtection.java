package quic;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Outgoing packet protection (RFC 9001, section 5): AEAD over the payload, then the header
 * protection mask over the flags and the packet number.
 */
public interface HeaderProtection {

    /**
     * The mask from the 16-byte sample; maxPnLength bytes of it after the first cover the packet
     * number.
     */
    static byte[] createMask(byte[] sample, int maxPnLength, PacketKeys keys) {
        try {
            synchronized (keys.hpCipher) {
                return keys.hpCipher.doFinal(sample);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte encodeFirstByte(byte flags, long packetNumber) {
        return (byte) ((flags & 0xfc) | (encodePacketNumber(packetNumber).length - 1));
    }

    static byte[] encodePacketNumber(long packetNumber) {
        if (packetNumber <= 0xff) {
            return new byte[]{(byte) packetNumber};
        } else if (packetNumber <= 0xffff) {
            return new byte[]{(byte) (packetNumber >> 8), (byte) packetNumber};
        } else if (packetNumber <= 0xffffff) {
            return new byte[]{(byte) (packetNumber >> 16), (byte) (packetNumber >> 8), (byte) packetNumber};
        }
        return new byte[]{(byte) (packetNumber >> 24), (byte) (packetNumber >> 16),
                (byte) (packetNumber >> 8), (byte) packetNumber};
    }

    /**
     * The frames' bytes, padded so that the packet number and payload give at least the 4 bytes
     * the header protection sample needs.
     */
    static byte[] encodeFrames(CryptoFrame[] frames, int packetNumberLength) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (CryptoFrame frame : frames) {
            out.writeBytes(frame.data);
        }
        while (out.size() + packetNumberLength < 4) {
            out.write(0);
        }
        return out.toByteArray();
    }

    /**
     * header ends with the packet number of pnLength bytes; it is the AAD, then masked.
     */
    static byte[] protect(byte[] header, int pnLength, byte[] payload, PacketKeys keys, long packetNumber) {
        final ByteBuffer nonceBuf = ByteBuffer.allocate(12);
        nonceBuf.putInt(0);
        nonceBuf.putLong(packetNumber);
        final byte[] nonce = nonceBuf.array();
        for (int i = 0; i < 12; i++) {
            nonce[i] ^= keys.iv[i];
        }
        final byte[] encrypted;
        try {
            final Cipher cipher = keys.cipher;
            synchronized (cipher) {
                cipher.init(Cipher.ENCRYPT_MODE, keys.key, new GCMParameterSpec(128, nonce));
                cipher.updateAAD(header);
                encrypted = cipher.doFinal(payload);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        final byte[] sample = new byte[16];
        System.arraycopy(encrypted, 4 - pnLength, sample, 0, 16);
        final byte[] mask = createMask(sample, 4, keys);
        final byte[] packet = new byte[header.length + encrypted.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(encrypted, 0, packet, header.length, encrypted.length);
        packet[0] ^= (byte) (mask[0] & ((packet[0] & 0x80) == 0x80 ? 0x0f : 0x1f));
        for (int i = 0; i < pnLength; i++) {
            packet[header.length - pnLength + i] ^= mask[i + 1];
        }
        return packet;
    }
}
