package quic;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import queues.QueuePair;

/**
 * A bidirectional stream: written data is cut into STREAM frames within the peer's limits,
 * received frames are put in order and handed to the consumer the stream handler gives.
 */
public final class Stream extends AbstractStream {
    public static final long RECEIVE_WINDOW = 262_144;

    public final int streamId;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean aborted = new AtomicBoolean(false);
    public final ConcurrentLinkedQueue<ByteBuffer> sendQueue = new ConcurrentLinkedQueue<>();
    public final AtomicInteger bufferedBytes = new AtomicInteger(0);
    public final SendRecord sendRecord;
    public final QueuePair queue;
    public final QueuePair sender;
    public final Consumer packetHandler;
    public final Function sendHandler;
    public final CountDownLatch sendCompleted = new CountDownLatch(1);
    public final Map<String, Object> attributes = new ConcurrentHashMap<>();
    public volatile long sendOffset = 0;
    public volatile long blockedOffset = -1;
    public volatile boolean finRequested = false;
    public volatile long errorCode = 0;
    public volatile long finalSize = 0;
    // the receive limit last advertised to the peer
    public volatile long offset = RECEIVE_WINDOW;
    private final Consumer receiver;
    private final TreeMap<Long, StreamFrame> received = new TreeMap<>();
    private long readOffset = 0;
    private volatile boolean finReceived = false;

    public Stream(QuicConnection connection, int streamId, Function streamHandler) {
        super(connection);
        this.streamId = streamId;
        this.queue = connection.sendQueues[PacketSpace.App.ordinal()];
        this.sender = queue;
        this.packetHandler = new ReceiveHandler(this);
        this.sendHandler = new PacketFactory(this);
        final TransportParams peer = connection.peerTransportParameters.get();
        final boolean local = (streamId & 1) == (connection.role == EndpointRole.Server ? 1 : 0);
        final long limit = peer == null ? 0 : local ? peer.initialMaxStreamDataBidiRemote
                : peer.initialMaxStreamDataBidiLocal;
        this.sendRecord = new SendRecord(connection, limit);
        this.receiver = (Consumer) streamHandler.apply(this);
    }

    /**
     * Delivers the data that is now contiguous; raises the receive limit when half of it is used.
     */
    public synchronized void receive(StreamFrame frame) throws QuicException {
        if (frame.offset + frame.length > offset) {
            throw new QuicException(ErrorCode.FLOW_CONTROL_ERROR, "stream data beyond the limit");
        }
        if (closed.get()) {
            return;
        }
        final StreamFrame kept = received.get(frame.offset);
        if (kept == null || kept.length < frame.length || frame.fin) {
            received.put(frame.offset, frame);
        }
        Map.Entry<Long, StreamFrame> next;
        while ((next = received.firstEntry()) != null && next.getKey() <= readOffset) {
            received.pollFirstEntry();
            final StreamFrame part = next.getValue();
            final int skip = (int) (readOffset - part.offset);
            if (skip > part.length || (skip == part.length && (!part.fin || finReceived))) {
                continue;
            }
            final byte[] data = new byte[part.length - skip];
            System.arraycopy(part.data, skip, data, 0, data.length);
            readOffset += data.length;
            connection.consumed(data.length);
            finReceived |= part.fin;
            receiver.accept(new CryptoFrame(this, data, part.fin, false));
        }
        if (readOffset > offset - RECEIVE_WINDOW / 2 && !finReceived) {
            offset = readOffset + RECEIVE_WINDOW;
            queue.push(CryptoFrame.maxStreamDataFrame(streamId, offset), new SenderCallback(this, 3));
            connection.wakeSender();
        }
        closeWhenFinished();
    }

    /**
     * Both sides are done: the peer's FIN received, ours requested with nothing left to send. Runs
     * when data arrives and once our FIN is sent, so either order takes the stream out of the
     * connection; what it sent is still sent again when lost.
     */
    public void closeWhenFinished() {
        if (finReceived && finRequested && sendQueue.isEmpty()) {
            connection.finished.add(streamId);
            connection.streams.remove(streamId);
        }
    }

    public void write(byte[] data, boolean fin) {
        sendQueue.add(ByteBuffer.wrap(data));
        bufferedBytes.addAndGet(data.length);
        finRequested |= fin;
        scheduleSend();
    }

    @Override
    public void writeOutput(byte[] data, boolean fin) {
        write(data, fin);
    }

    /**
     * Writes a request; mode 1 also ends this side of the stream.
     */
    public void request(int mode, byte[] data) {
        write(data, mode == 1);
    }

    public void scheduleSend() {
        queue.enqueue(20, packetHandler, sendHandler);
        connection.wakeSender();
    }

    /**
     * Flow control stops the data at the peer's limit; the sender is woken for the
     * STREAM_DATA_BLOCKED frame.
     */
    public void onBlocked() {
        connection.wakeSender();
    }

    /**
     * Gives up the stream both ways: RESET_STREAM for what we send, STOP_SENDING for what the
     * peer sends.
     */
    public void abort() {
        reset(0);
        queue.enqueue(16, new SenderCallback(this, 2), new FrameEncoder(this, 0));
        closed.set(true);
        connection.streams.remove(streamId);
        connection.wakeSender();
    }

    /**
     * RESET_STREAM with the bytes sent so far as final size (RFC 9000, section 4.5).
     */
    public void reset(long code) {
        if (aborted.getAndSet(true)) {
            return;
        }
        errorCode = code;
        finalSize = sendOffset;
        sendQueue.clear();
        queue.enqueue(24, new SenderCallback(this, 1), new FrameEncoder(this, 1));
        connection.wakeSender();
    }

    /**
     * The peer reset its side: the handler hears of it once.
     */
    public synchronized void onReset() {
        if (closed.getAndSet(true)) {
            return;
        }
        receiver.accept(new CryptoFrame(this, new byte[0], false, true));
        connection.streams.remove(streamId);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public static void flush(Stream stream) {
        stream.scheduleSend();
    }

    /**
     * STOP_SENDING (0x05) with the stream's error code.
     */
    public static CryptoFrame buildFrame(Stream stream) {
        final ByteBuffer buffer = ByteBuffer.allocate(1 + VarIntCodec.encodedLength(stream.streamId)
                + VarIntCodec.encodedLength(stream.errorCode));
        buffer.put((byte) 0x05);
        VarIntCodec.writeInt(stream.streamId, buffer);
        VarIntCodec.writeLong(stream.errorCode, buffer);
        return new CryptoFrame(FrameType.StopSendingFrame, buffer.array());
    }
}
