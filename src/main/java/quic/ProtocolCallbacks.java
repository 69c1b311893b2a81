package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import assembly.ReassemblyState;

/**
 * A protocol handler of a stream: multistream tokens, length-prefixed messages, close, reset.
 */
public interface ProtocolCallbacks extends ConnectionCallbacks {

    void onReset(AbstractStream stream);

    void onMessage(AbstractStream stream, byte[] data) throws Exception;

    void onClose(AbstractStream stream);

    void onProtocol(AbstractStream stream, String token) throws Exception;

    @Override
    default void onStreamReset(Stream stream) {
        onReset(stream);
    }

    @Override
    default void onStreamFinished(Stream stream) {
        onClose(stream);
    }

    /**
     * Opens the next bidirectional stream of this side; without the peer's permission it sends
     * STREAMS_BLOCKED and waits up to 5 s for it.
     */
    static Stream createStream(QuicConnection connection, ProtocolCallbacks callbacks) throws Exception {
        if (!connection.bidiPermits.tryAcquire()) {
            // STREAMS_BLOCKED (0x16) at the limit the peer gave
            final ByteBuffer blocked = ByteBuffer.allocate(1 + 8);
            blocked.put((byte) 0x16);
            VarIntCodec.writeLong(connection.maxBidiStreams.get(), blocked);
            connection.sendQueues[2].push(new CryptoFrame(FrameType.StreamsBlockedFrame,
                    Arrays.copyOf(blocked.array(), blocked.position())), PacketConstants.LEVEL_NINE);
            connection.wakeSender();
            if (!connection.bidiPermits.tryAcquire(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("no stream permitted by the peer");
            }
        }
        final int streamId = connection.nextStreamId();
        final Stream stream = new Stream(connection, streamId,
                opened -> new CryptoFrameHandler(callbacks, new ReassemblyState(callbacks)));
        connection.streams.put(streamId, stream);
        return stream;
    }
}
