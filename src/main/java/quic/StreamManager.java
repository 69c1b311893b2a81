package quic;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public abstract class StreamManager extends LossRecovery {
    public final ConcurrentHashMap streams;
    // the streams that both sides finished, so that a late copy of their frames opens none again
    public final Set<Integer> finished = ConcurrentHashMap.newKeySet();
    public final AtomicBoolean bidiLimitPending;
    public final AtomicBoolean uniLimitPending;
    public final AtomicInteger openStreams;
    public final AtomicLong maxBidiStreams;
    public final AtomicLong maxUniStreams;
    public final AtomicLong localMaxBidiStreams;
    public final AtomicLong localMaxUniStreams;
    public final ReentrantLock lock = new ReentrantLock();
    public final PacketFactory bidiLimitFrame;
    public final PacketFactory uniLimitFrame;
    public final SendTimerConsumer bidiLimitResend;
    public final SendTimerConsumer uniLimitResend;

    public final Semaphore bidiPermits;
    public final Semaphore uniPermits;

    public final Function streamHandler;

    public StreamManager(final QuicVersion version, final EndpointRole perspective,
                         final int initialRtt, final Function streamHandler) {
        super(version, perspective, initialRtt);

        streams = new ConcurrentHashMap();
        openStreams = new AtomicInteger(0);
        maxBidiStreams = new AtomicLong(0);
        maxUniStreams = new AtomicLong(0);
        bidiLimitPending = new AtomicBoolean(false);
        uniLimitPending = new AtomicBoolean(false);
        bidiLimitFrame = new PacketFactory(this);
        uniLimitFrame = new PacketFactory(this, 0);
        bidiLimitResend = new SendTimerConsumer(this);
        uniLimitResend = new SendTimerConsumer(this, null);

        var peerRole = (role == EndpointRole.Client) ?
                EndpointRole.Server : EndpointRole.Client;
        localMaxBidiStreams = new AtomicLong(
                streamIdBase(5, peerRole, false));
        localMaxUniStreams = new AtomicLong(
                streamIdBase(256, peerRole,true));
        bidiPermits = new Semaphore(0);
        uniPermits = new Semaphore(0);

        this.streamHandler = streamHandler;
    }

    /**
     * The stream ID limit derived from a stream count.
     * @param streamCount    The total number of streams
     * @param perspective    The EndpointRole of the endpoint
     * @param unidirectional Whether we want to get the ID of a unidirectional stream
     * @return               The ID base
     */
    public static long streamIdBase(final long streamCount,
                                    final EndpointRole perspective,
                                    final boolean unidirectional) {
        // Stream ID = count * 4 plus the type bits for the given perspective and direction
        // RFC 9000, section 2.1: bit 0x01 marks the server as initiator, bit 0x02 unidirectional
        var base = (perspective == EndpointRole.Server ? 0x01 : 0x00) | (unidirectional ? 0x02 : 0x00);
        return streamCount * 4 + base;
    }

    /**
     * {@link StreamManager} is responsible for dispatching stream frames to streams
     * and updating stream credit when a stream finishes. Note: This method is <strong>not</strong>
     * responsible for generating MAX_STREAM_DATA frames.
     * @param frame The received {@link StreamFrame}
     * @throws QuicException In case a peer opens more streams than was permitted
     */
    public final void onStreamFrame(final QuicConnection self,
                                    final StreamFrame frame) throws QuicException {
        final var streamId = frame.streamId;

        var stream = (Stream) streams.get(streamId);
        // Streams with odd-numbered stream IDs are server-initiated, with even-numbered
        // stream IDs are client-initiated.
        if (stream == null) {
            // Check that the remote producer belongs to the proper endpoint type and that the
            // stream is not one that has finished already
            final var isRemoteProducer = (int) streamId % 2 == (role == EndpointRole.Client ? 1 : 0);
            if (!isRemoteProducer || finished.contains(streamId)) {
                return;
            }

            // The peer may only open streams below the limits granted to it
            final var bidirectional = (streamId & 0x02) == 0;
            final var bidiStreamViolation = bidirectional && streamId >= localMaxBidiStreams.get();
            final var unidirectional = (streamId & 0x02) != 0;
            final var uniStreamViolation = unidirectional && streamId >= localMaxUniStreams.get();
            if (bidiStreamViolation || uniStreamViolation) {
                throw new QuicException(ErrorCode.STREAM_LIMIT_ERROR,
                        "peer opens more streams than was permitted");
            }

            // Create and store the new stream, then hand it the payload
            stream = new Stream(self, streamId, streamHandler);
            streams.put(streamId, stream);
            stream.receive(frame);

            if (frame.fin) {
                updateStreamCredit(streamId);
            }

            return;
        }

        // Accept payload for already-open stream
        stream.receive(frame);

        // Only a finished stream opened by the peer returns stream credit
        final var isRemoteProducer = streamId % 2 == (role == EndpointRole.Client ? 1 : 0);
        if (frame.fin && isRemoteProducer) {
            updateStreamCredit(streamId);
        }
    }

    public final void onMaxBidiStreams(final long maxBidiStreams) {
        if (maxBidiStreams > this.maxBidiStreams.get()) {
            // MAX_STREAMS is cumulative: only the streams beyond the old limit are new
            final long increase = maxBidiStreams - this.maxBidiStreams.getAndSet(maxBidiStreams);
            final int newPermits = (int) (increase > Integer.MAX_VALUE ?
                    Integer.MAX_VALUE : increase);
            bidiPermits.release(newPermits);
        } else {
            // A limit lower than the current one is ignored
            Objects.toString(this.maxBidiStreams);
        }
    }

    public final void onMaxUniStreams(final long maxUniStreams) {
        if (maxUniStreams > this.maxUniStreams.get()) {
            final long increase = maxUniStreams - this.maxUniStreams.getAndSet(maxUniStreams);
            final int newPermits = (int) (increase > Integer.MAX_VALUE ?
                    Integer.MAX_VALUE : increase);
            uniPermits.release(newPermits);
        } else {
            // A limit lower than the current one is ignored
            Objects.toString(this.maxUniStreams);
        }
    }

    /**
     * Increments the local stream credit following a stream FIN. This action
     * allows the receiving endpoint to initiate another stream to us.
     * @param streamId The stream ID that we want to increment the credit for
     */
    public final void updateStreamCredit(final int streamId) {
        final var bidirectional = (streamId & 0x02) == 0;
        if (bidirectional) {
            localMaxBidiStreams.getAndAdd(4);
            // avoid enqueuing a task if one is already pending
            if (bidiLimitPending.getAndSet(true)) {
                return;
            }
            sendQueues[2]
                    .enqueue(9, bidiLimitResend, bidiLimitFrame);
        } else {
            localMaxUniStreams.getAndAdd(4);
            if (uniLimitPending.getAndSet(true)) {
                return;
            }
            sendQueues[2]
                    .enqueue(9, uniLimitResend, uniLimitFrame);
        }
    }

    public final void onMaxStreamData(final MaxStreamDataFrame frame) throws QuicException {
        final var streamId = frame.streamId();
        final var maxStreamData = frame.maxData();

        var resumableStream = false;
        final var stream = (Stream) streams.get(streamId);
        if (stream != null) {
            final var sendRecord = stream.sendRecord;
            if (sendRecord.limit != -1 && maxStreamData > sendRecord.limit
                    && sendRecord.credited != -1) {
                resumableStream = sendRecord.credited == sendRecord.limit &&
                        sendRecord.connection.creditUsed.get() != sendRecord.connection.creditLimit;
                // store the new limit
                sendRecord.limit = maxStreamData;
            }
            if (resumableStream) {
                // flush stream data
                stream.queue.enqueue(20, stream.packetHandler, stream.sendHandler);
            }
        } else {
            // A MAX_STREAM_DATA frame for a locally-initiated stream that does not
            // exist yet is treated as a connection error of type STREAM_STATE_ERROR
            final var isLocalStream =
                    role == EndpointRole.Client ? streamId % 2 == 0 : streamId % 2 == 1;
            if (isLocalStream) {
                throw new QuicException(ErrorCode.STREAM_STATE_ERROR,
                        "Receiving a MAX_STREAM_DATA frame for a locally-initiated stream " +
                                "that has not yet been created");
            }
        }
    }
}
