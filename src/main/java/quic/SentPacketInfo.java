package quic;

import tech.kwik.agent15.NewSessionTicket;

/**
 * A session ticket with the peer's transport limits as they were when it arrived.
 */
public final record SentPacketInfo(NewSessionTicket ticket, long initialMaxData, int initialMaxStreamDataBidiLocal, long initialMaxStreamDataBidiRemote, long initialMaxStreamDataUni,
                                   long initialMaxStreamsBidi,
                                   long initialMaxStreamsUni, long activeConnectionIdLimit, long maxUdpPayloadSize, int maxDatagramFrameSize,
                                   boolean disableActiveMigration) {}
