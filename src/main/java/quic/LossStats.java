package quic;

/**
 * Loss statistics of a connection; nothing is counted yet.
 */
public final class LossStats {
}
