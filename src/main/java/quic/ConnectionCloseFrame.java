package quic;

/**
 * CONNECTION_CLOSE (0x1c transport, 0x1d application); cryptoAlert is the TLS alert of a
 * CRYPTO_ERROR, else -1.
 */
public final class ConnectionCloseFrame implements FrameCodec {
    public final byte type;
    public final int frameType;
    public final byte[] reason;
    public final long errorCode;
    public final int cryptoAlert;

    public ConnectionCloseFrame(byte type, int frameType, byte[] reason, long errorCode, int cryptoAlert) {
        this.type = type;
        this.frameType = frameType;
        this.reason = reason;
        this.errorCode = errorCode;
        this.cryptoAlert = cryptoAlert;
    }

    @Override
    public FrameType frameType() {
        return FrameType.ConnectionCloseFrame;
    }
}
