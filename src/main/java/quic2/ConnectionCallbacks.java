package quic2;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import assembly.ReassemblyState;
import quic.CryptoFrame;
import quic.CryptoFrameHandler;
import quic.FrameType;
import quic.PacketConstants;
import quic.QuicConnection;
import quic.VarIntCodec;

/**
 * A protocol handler of a stream: multistream tokens, length-prefixed messages, close, reset.
 */
public interface ConnectionCallbacks extends quic.ConnectionCallbacks {

    void onReset(Stream stream);

    void onMessage(Stream stream, byte[] data) throws Exception;

    void onClose(Stream stream);

    void onProtocol(Stream stream, String token) throws Exception;

    @Override
    default void onStreamReset(quic.Stream stream) {
        onReset(stream);
    }

    @Override
    default void onStreamFinished(quic.Stream stream) {
        onClose(stream);
    }

    /**
     * Opens the next bidirectional stream of this side; without the peer's permission it sends
     * STREAMS_BLOCKED and waits up to 5 s for it.
     */
    static quic.Stream createStream(QuicConnection connection, ConnectionCallbacks callbacks) throws Exception {
        if (!connection.bidiPermits.tryAcquire()) {
            // STREAMS_BLOCKED (0x16) at the limit the peer gave
            final ByteBuffer blocked = ByteBuffer.allocate(1 + 8);
            blocked.put((byte) 0x16);
            VarIntCodec.writeLong(connection.maxBidiStreams.get(), blocked);
            connection.cryptoQueues[2].push(new CryptoFrame(FrameType.StreamsBlockedFrame,
                    Arrays.copyOf(blocked.array(), blocked.position())), PacketConstants.LEVEL_NINE);
            connection.wakeSender();
            if (!connection.bidiPermits.tryAcquire(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("no stream permitted by the peer");
            }
        }
        final int streamId = connection.nextStreamId();
        final quic.Stream stream = new quic.Stream(connection, streamId,
                opened -> new CryptoFrameHandler(callbacks, new ReassemblyState(callbacks)));
        connection.streams.put(streamId, stream);
        return stream;
    }
}
