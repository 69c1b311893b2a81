/*
 * A mutable holder, filled by TransportParametersMessage.parse for the peer or set directly for
 * the local side, then read field by field.
 */
package quic;

/**
 * QUIC transport parameters (RFC 9000, section 18.2), with the RFC defaults for absent ones.
 */
public final class TransportParams {
    public byte[] originalDestinationConnectionId;
    public byte[] initialSourceConnectionId;
    public byte[] retrySourceConnectionId;
    public byte[] statelessResetToken;
    public long maxIdleTimeout;
    public long maxUdpPayloadSize = 65527;
    public long initialMaxData;
    public int initialMaxStreamDataBidiLocal;
    public long initialMaxStreamDataBidiRemote;
    public long initialMaxStreamDataUni;
    public long initialMaxStreamsBidi;
    public long initialMaxStreamsUni;
    /**
     * ackDelayMultiplier must stay 2 to the power of ackDelayExponent; parse sets both together,
     * and the default 3 gives 8.
     */
    public long ackDelayExponent = 3;
    public int ackDelayMultiplier = 8;
    public long maxAckDelay = 25;
    public long activeConnectionIdLimit = 2;
    public int maxDatagramFrameSize;
    public boolean disableActiveMigration;
    public AckFrame versionInformation;
}
