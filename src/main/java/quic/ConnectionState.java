package quic;

/**
 * Ordered: LossRecovery compares ordinals (Initial before Handshaking before Confirmed).
 */
public enum ConnectionState {
    Initial,
    Handshaking,
    HasHandshakeKeys,
    HasAppKeys,
    Connected,
    Confirmed,
    Closed,
    Failed
}
