package quic;

/**
 * Record equality compares header, ciphertext and authTag by array identity, not content.
 */
public final record EncryptedPacket(PacketSpace packetType,
     QuicVersion destinationId,
     byte flags,
     int packetNumberLength,
     byte[] header,
     byte[] ciphertext,
     byte[] authTag) {
}
