/*
 * Its ordinals index the per-space keys, trackers, queues and pruners.
 */
package quic;

public enum PacketSpace {
    Initial,
    Handshake,
    App
}
