/*
 * Names frame kinds without wire values; the encoded type byte lives in each frame's own bytes, so
 * constants added at the end change no encoding and no ordinal already in use.
 */
package quic;

/**
 * QuicPayload.hasAckEliciting treats ordinals 0, 3 and 9 (ACK, PADDING, CONNECTION_CLOSE) as not
 * ack-eliciting.
 */
public enum FrameType {
    AckFrame,
    CryptoFrame,
    DataBlockedFrame,
    PaddingFrame,
    DatagramFrame,
    HandshakeDoneFrame,
    MaxDataFrame,
    MaxStreamDataFrame,
    MaxStreamsFrame,
    ConnectionCloseFrame,
    NewConnectionIdFrame,
    NewTokenFrame,
    PathChallengeFrame,
    PathResponseFrame,
    PingFrame,
    ResetStreamFrame,
    StopSendingFrame,
    StreamDataBlockedFrame,
    StreamFrame,
    StreamsBlockedFrame,
    RetireConnectionIdFrame
}
