/*
 * Three coarse stages of a connection's life: created, connected and closed.
 */
package quic;

public enum ConnectionStatus {
    Created,
    Connected,
    Closed
}
