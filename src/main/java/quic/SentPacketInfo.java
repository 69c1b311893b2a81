package quic;

import tech.kwik.agent15.NewSessionTicket;

/**
 * Sent frame plus the send time, size and sender counters recorded for this packet.
 */
public final record SentPacketInfo(NewSessionTicket frame, long sendTime, int size, long packetNumber, long largestAcked,
                                   long timeout,
                                   long bytesInFlight, long congestionWindow, long retransmitCount, int attempts,
                                   boolean ackEliciting) {}
