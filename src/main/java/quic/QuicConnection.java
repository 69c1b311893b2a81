/*
 * Runs a QUIC connection over a UDP socket. processDatagram splits incoming datagrams and opens
 * each packet with the keys of its space. acceptPacket records each opened packet, and
 * processFrames dispatches its frames to acknowledgement, crypto, stream, flow-control and close
 * handling. A daemon sender thread wakes on wakeSender or every 10 ms and calls flush, which
 * coalesces up to one packet per keyed space into a datagram of at most 1200 bytes and records
 * ack-eliciting packets for recovery. closeConnection and onClose share the closing and closed
 * flags, so these two paths send at most one CONNECTION_CLOSE and teardown runs once.
 */
package quic;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import app.elnedor.Multihash;
import crypto.CryptoSettings;
import errors.ErrorCode;
import tech.kwik.agent15.engine.TlsClientEngine;
import tech.kwik.agent15.engine.TlsEngine;
import tech.kwik.agent15.engine.TlsMessageParser;
import transport.DecryptionException;
import transport.InvalidPacketException;

/**
 * A QUIC connection of either side: it reads datagrams into packets and dispatches their frames,
 * and its sender thread builds, protects and sends the packets of every keyed space.
 */
public abstract class QuicConnection extends StreamManager {
    /**
     * Used both as the cap on each datagram built by flush and as the size that a client's Initial
     * datagram is padded up to.
     */
    public static final int MAX_DATAGRAM = 1200;

    public final Thread senderThread;
    public final AtomicReference<ConnectionState> handshakeState = new AtomicReference<>(ConnectionState.Initial);
    public final AtomicReference<ConnectionStatus> status = new AtomicReference<>(ConnectionStatus.Created);
    public final CountDownLatch connectedLatch = new CountDownLatch(1);
    public final AtomicReference sessionTicket = new AtomicReference();
    public final AtomicReference<TransportParams> peerTransportParameters = new AtomicReference<>();
    public final TransportParams localParameters = new TransportParams();
    public final AtomicLong creditUsed = new AtomicLong(0);
    /**
     * This is the peer's connection-level limit on what we send; it is set from its transport
     * parameters and only raised by MAX_DATA.
     */
    public volatile long creditLimit = 0;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    // set once CONNECTION_CLOSE was sent or received, so no second one goes out
    public final AtomicBoolean closing = new AtomicBoolean(false);
    // connection flow control of what the peer sends (RFC 9000, section 4.1)
    public final AtomicLong dataReceived = new AtomicLong(0);
    /**
     * The limit granted to the peer so far; it starts at initialMaxData and consumed moves it
     * forward.
     */
    public volatile long dataLimit;
    public final ErrorCode closeHandler;
    public final DatagramSocket socket;
    public final InetSocketAddress peerAddress;
    // the client's TLS engine, which reports the negotiated cipher suite
    public TlsClientEngine tlsEngine;
    private volatile byte[] destinationId;
    private final Object senderLock = new Object();
    /**
     * Guarded by senderLock; it remembers a wake that arrives while the sender thread is not
     * waiting, so that wake is not lost.
     */
    private boolean wakeup = false;

    public QuicConnection(QuicVersion version, EndpointRole role, long initialMaxData, int initialRtt,
                          Function streamHandler, ErrorCode close, DatagramSocket socket,
                          InetSocketAddress peerAddress) {
        super(version, role, initialRtt, streamHandler);
        this.closeHandler = close;
        this.socket = socket;
        this.peerAddress = peerAddress;
        // These local limits bound what the peer may open and send; dataLimit and consumed build
        // on initialMaxData.
        localParameters.maxUdpPayloadSize = 1500;
        localParameters.initialMaxData = initialMaxData;
        dataLimit = initialMaxData;
        localParameters.initialMaxStreamDataBidiLocal = 262_144;
        localParameters.initialMaxStreamDataBidiRemote = 262_144;
        localParameters.initialMaxStreamDataUni = 262_144;
        localParameters.initialMaxStreamsBidi = 5;
        localParameters.initialMaxStreamsUni = 256;
        localParameters.activeConnectionIdLimit = 2;
        // The thread is created as a daemon but is not started in this constructor.
        senderThread = new Thread(this::sendLoop, "quic-sender");
        senderThread.setDaemon(true);
    }

    public abstract void onError(Throwable throwable);

    public abstract byte[] getSourceId();

    public abstract byte[] getDestinationId();

    public abstract String getDescription();

    public abstract void onHandshakeDone();

    public abstract void recordPacket(long time, Packet packet);

    public abstract void onNewConnectionId(NewConnectionIdFrame frame);

    public abstract void onRetireConnectionId(ConnectionIdFrame frame, Packet packet);

    /**
     * The peer id the remote's certificate proved.
     */
    public abstract Multihash getPeerId();

    public abstract int getShortHeaderLength();

    public final Multihash remotePeerId() {
        return getPeerId();
    }

    public final InetSocketAddress remoteAddress() {
        return peerAddress;
    }

    public final void register(TlsEngine engine) {
        initCryptoStreams(new CryptoSettings(engine, new TlsMessageParser(TransportParametersMessage.PARSER)));
    }

    /**
     * The next bidirectional stream id of this side: 0, 4, 8... for a client, 1, 5, 9... for a
     * server.
     */
    public final int nextStreamId() {
        return openStreams.getAndUpdate(new IntTransform(1)) + (role == EndpointRole.Server ? 1 : 0);
    }

    public final void setDestinationId(byte[] destinationId) {
        this.destinationId = destinationId;
    }

    public final byte[] currentDestinationId() {
        return destinationId;
    }

    public static void applyTransportParameters(QuicConnection connection, TransportParams parameters) {
        connection.peerTransportParameters.set(parameters);
        // Stream limits go through onMaxBidiStreams and onMaxUniStreams, the same path that
        // MAX_STREAMS frames take in processFrames.
        connection.creditLimit = parameters.initialMaxData;
        connection.congestionFactor = (int) parameters.maxAckDelay;
        connection.onMaxBidiStreams(parameters.initialMaxStreamsBidi);
        connection.onMaxUniStreams(parameters.initialMaxStreamsUni);
    }

    /**
     * Client: Handshake keys start the handshake proper; App keys make it connected.
     */
    public void handshakeStateChanged(ConnectionState state) {
        // Any other state leaves the connection state as it is.
        if (state == ConnectionState.HasHandshakeKeys) {
            updateState(ConnectionState.Handshaking);
        } else if (state == ConnectionState.HasAppKeys) {
            updateState(ConnectionState.Connected);
        }
    }

    /**
     * Splits a datagram into its packets, opens each with the keys of its space and accepts it.
     * Packets that cannot be opened are dropped, and with them the rest of a datagram whose
     * packet boundary is lost.
     */
    public final void processDatagram(long time, ByteBuffer data) {
        // Each pass begins at the first byte of the next coalesced packet; a close from a frame
        // handler ends the loop.
        while (data.remaining() > 0 && !closed.get()) {
            final int start = data.position();
            // get(start) reads the flags without moving the position, so the long-header branch
            // then sets the position just past them.
            final byte flags = data.get(start);
            Packet packet;
            try {
                if ((flags & 0x80) == 0x80) {
                    data.position(start + 1);
                    final QuicVersion version = new QuicVersion(data.getInt());
                    // These are the two type bits of the long header. Handshake is type 2 in v1
                    // and 3 in v2, while PacketCodec decides what counts as Initial. Any other
                    // type abandons the whole datagram.
                    final int type = (flags & 0x30) >> 4;
                    final PacketSpace space;
                    if (PacketCodec.isInitialType(type, version)) {
                        space = PacketSpace.Initial;
                    } else if (type == (version.isV2() ? 3 : 2)) {
                        space = PacketSpace.Handshake;
                    } else {
                        return;
                    }
                    final EncryptedPacket header = space == PacketSpace.Initial
                            ? PacketCodec.parseInitialPacket(data, flags, start, version)
                            : PacketCodec.parseHandshakePacket(data, flags, start, version);
                    final PacketKeys keys = getKeys(space);
                    // A packet without usable keys is skipped using its Length field, read right
                    // after the parsed header, so the later coalesced packets can still be read.
                    if (keys == null || isDiscarded(space)) {
                        final int length = VarIntCodec.readInt(data);
                        data.position(data.position() + length);
                        continue;
                    }
                    // The largest packet number received in this space is passed along, since
                    // decoding a truncated packet number needs it.
                    packet = PacketCodec.unprotect(header, data, keys,
                            receivedTrackers[space.ordinal()].largestPacketNumber.get(), peerTransportParameters.get());
                } else if ((flags & 0x40) == 0x40) {
                    data.position(start + 1);
                    // The destination id length is not on the wire; getShortHeaderLength supplies
                    // it.
                    final byte[] id = new byte[getShortHeaderLength()];
                    data.get(id);
                    final PacketKeys keys = getKeys(PacketSpace.App);
                    if (keys == null) {
                        // Without App keys, the rest of the datagram is dropped.
                        return;
                    }
                    final EncryptedPacket header = new EncryptedPacket(PacketSpace.App, version, flags,
                            start, id, null, null);
                    packet = PacketCodec.unprotectPayload(header, data, data.remaining(), keys,
                            receivedTrackers[PacketSpace.App.ordinal()].largestPacketNumber.get(),
                            peerTransportParameters.get());
                } else {
                    return;
                }
            } catch (InvalidPacketException | DecryptionException | RuntimeException e) {
                return;
            }
            try {
                acceptPacket(time, packet);
            } catch (QuicException quicException) {
                // A protocol error closes the connection in the offending packet's space. The
                // early return then skips wakeSender below.
                closeConnection(packet.getSpace(), quicException);
                return;
            }
        }
        // Reached only when the loop ends normally, so the sender can react to what arrived
        // without waiting out its 10 ms timeout.
        wakeSender();
    }

    public final void acceptPacket(long time, Packet packet) throws QuicException {
        final PacketSpace space = packet.getSpace();
        // This runs once: after deriveInitialKeys sets initialSendKeys, later Initial packets skip
        // it, as do packets arriving after the Initial space is discarded.
        if (role == EndpointRole.Server && space == PacketSpace.Initial && initialSendKeys.get() == null
                && !isDiscarded(PacketSpace.Initial)) {
            // the client's first destination id gives the server its Initial keys
            deriveInitialKeys(packet.getHeader().destinationId);
        }
        if (packet.hasUpdatedKeys()) {
            // The peer started a key update, so the receive keys are replaced. Our send keys
            // advance one generation only if they lag. For example, our phase 0 against the peer's
            // phase 1 moves to 1, while an equal phase is kept.
            final PacketKeys updated = packet.getUpdatedKeys();
            receiveKeys.set(PacketSpace.App.ordinal(), updated);
            final PacketKeys own = sendKeys.get(PacketSpace.App.ordinal());
            if (own != null && own.keyPhase < updated.keyPhase) {
                sendKeys.set(PacketSpace.App.ordinal(), PacketKeys.computeNextKeys(version, own));
            }
        }
        // Any frame other than ACK, PADDING or CONNECTION_CLOSE makes the packet ack-eliciting.
        boolean ackEliciting = false;
        for (FrameCodec frame : packet.getFrames()) {
            final FrameType type = frame.frameType();
            if (type != FrameType.AckFrame && type != FrameType.PaddingFrame
                    && type != FrameType.ConnectionCloseFrame) {
                ackEliciting = true;
            }
        }
        // When the tracker rejects the packet number, the packet goes no further and recordPacket
        // is not called.
        if (!receivedTrackers[space.ordinal()].record(packet.getPacketNumber(), ackEliciting, time)) {
            return;
        }
        recordPacket(time, packet);
    }

    /**
     * Hands each frame to its handler; a frame that violates the protocol closes the connection.
     */
    public final void processFrames(long time, Packet packet) {
        final PacketSpace space = packet.getSpace();
        try {
            for (FrameCodec frame : packet.getFrames()) {
                switch (frame.frameType()) {
                    case AckFrame:
                        onAck(space, (AckRangesFrame) frame, time);
                        break;
                    case CryptoFrame:
                        try {
                            // Failures other than QuicException become CRYPTO_ERROR, with the
                            // message text as the reason ("null" when there is none).
                            cryptoStreams[space.ordinal()].receive((ReceivedCryptoFrame) frame);
                        } catch (QuicException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new QuicException(quic.ErrorCode.CRYPTO_ERROR, String.valueOf(e.getMessage()));
                        }
                        break;
                    case StreamFrame:
                        onStreamFrame(this, (StreamFrame) frame);
                        break;
                    case MaxStreamDataFrame:
                        onMaxStreamData((MaxStreamDataFrame) frame);
                        break;
                    case MaxStreamsFrame: {
                        final MaxStreamsFrame maxStreams = (MaxStreamsFrame) frame;
                        if (maxStreams.bidirectional()) {
                            onMaxBidiStreams(maxStreams.maxStreams());
                        } else {
                            onMaxUniStreams(maxStreams.maxStreams());
                        }
                        break;
                    }
                    case MaxDataFrame:
                        // Taking the maximum keeps a reordered, older MAX_DATA from lowering the
                        // limit.
                        creditLimit = Math.max(creditLimit, ((MaxDataFrame) frame).maxData());
                        break;
                    case HandshakeDoneFrame:
                        onHandshakeDone();
                        break;
                    case NewConnectionIdFrame:
                        onNewConnectionId((NewConnectionIdFrame) frame);
                        break;
                    case RetireConnectionIdFrame:
                        onRetireConnectionId((ConnectionIdFrame) frame, packet);
                        break;
                    case ConnectionCloseFrame:
                        // closing is set first, so onClose does not answer with a CONNECTION_CLOSE
                        // of its own. The return then skips any remaining frames.
                        closing.set(true);
                        updateState(ConnectionState.Closed);
                        onClose();
                        return;
                    case ResetStreamFrame: {
                        // A reset for an unknown stream id is ignored.
                        final Stream stream = (Stream) streams.get(((ResetStreamFrame) frame).streamId());
                        if (stream != null) {
                            stream.onReset();
                        }
                        break;
                    }
                    case StopSendingFrame: {
                        final StopSendingFrame stop = (StopSendingFrame) frame;
                        final Stream stream = (Stream) streams.get(stop.streamId);
                        if (stream != null) {
                            // STOP_SENDING is answered by resetting our side of the stream with
                            // the peer's error code.
                            stream.reset(stop.errorCode);
                        }
                        break;
                    }
                    default:
                        // PING, PADDING and the rest need nothing beyond the acknowledgement
                        break;
                }
            }
        } catch (QuicException quicException) {
            closeConnection(space, quicException);
        }
    }

    /**
     * Marks the acknowledged packets, takes an RTT sample from the largest one (RFC 9002,
     * section 5.3) and grows the congestion window.
     */
    public final void onAck(PacketSpace space, AckRangesFrame ack, long now) {
        final PacketPruner pruner = pruners[space.ordinal()];
        // largestAcked only grows, even when ACKs arrive out of order.
        pruner.largestAcked.accumulateAndGet(ack.largestAcknowledged(), Math::max);
        final long[] ranges = ack.ranges();
        for (SentRecord record : pruner.sent.values()) {
            final long number = record.packet.getPacketNumber();
            boolean acked = false;
            // ranges holds pairs of largest and smallest packet numbers. For example, {10, 8, 5,
            // 5} acknowledges 10, 9, 8 and 5.
            for (int i = 0; i + 1 < ranges.length; i += 2) {
                if (number <= ranges[i] && number >= ranges[i + 1]) {
                    acked = true;
                    break;
                }
            }
            // Records already acknowledged or declared lost are left alone, so a repeated ACK
            // changes nothing.
            if (!acked || record.acked || record.lost) {
                continue;
            }
            record.acked = true;
            pruner.sent.remove(number);
            if (QuicPayload.hasAckEliciting(record.packet)) {
                pruner.inFlight.decrementAndGet();
                bytesInFlight.updateAndGet(new LongOffset(record.size));
                // Only packets sent after recoveryStart grow the window.
                if (record.sentTime > recoveryStart) {
                    congestionWindow.updateAndGet(new PacingFunction(record, lastCongestionWindow));
                }
            }
            // The RTT sample comes only from the largest acknowledged packet, and only when this
            // ACK newly acknowledges it.
            if (number == ack.largestAcknowledged()) {
                updateRtt((int) (now - record.sentTime), ack.ackDelay());
            }
        }
        // Pruning, the PTO backoff reset and re-arming the loss timer run once per ACK frame,
        // after all records have been marked.
        pruner.prune();
        ptoBackoffCount.set(0);
        updateLossTimer();
    }

    private void updateRtt(int sample, int ackDelay) {
        latestRtt = sample;
        // The first sample seeds the estimators directly. For example, 100 ms gives minRtt 100,
        // smoothedRtt 100 and rttVariance 50.
        if (firstRttSample == 0) {
            firstRttSample = System.currentTimeMillis();
            minRtt = sample;
            smoothedRtt.set(sample);
            rttVariance.set(sample / 2);
            return;
        }
        minRtt = Math.min(minRtt, sample);
        // Ack delay is subtracted only if the result stays at or above minRtt. For example, with
        // minRtt 80, sample 100 and delay 30, the result would be 70, so 100 is used.
        final int adjusted = sample - ackDelay >= minRtt ? sample - ackDelay : sample;
        // The variance is updated before smoothedRtt, so its deviation is measured against the
        // previous smoothed value.
        rttVariance.updateAndGet(new ThreeQuartersScaler(Math.abs(smoothedRtt.get() - adjusted)));
        smoothedRtt.updateAndGet(new SevenEighthsScaler(adjusted));
    }

    /**
     * Stream data was delivered: once half the window is used, MAX_DATA grants another window.
     */
    public final void consumed(int bytes) {
        final long received = dataReceived.addAndGet(bytes);
        // With initialMaxData 1000 and dataLimit 1000, the threshold is 500. Receiving 600 raises
        // dataLimit to 1600 and sends MAX_DATA; the next threshold is then 1100.
        if (received > dataLimit - localParameters.initialMaxData / 2) {
            dataLimit = received + localParameters.initialMaxData;
            sendMaxData();
        }
    }

    /**
     * MAX_DATA with the limit of the moment it is built; a lost one is sent again.
     */
    private void sendMaxData() {
        // The frame supplier runs when a packet is assembled, so it carries dataLimit as of that
        // moment. If the frame is lost, its callback enqueues a fresh MAX_DATA.
        sendQueues[PacketSpace.App.ordinal()].enqueue(9, lost -> sendMaxData(), room -> maxData());
        wakeSender();
    }

    private CryptoFrame maxData() {
        // The buffer holds one type byte (0x10, MAX_DATA) plus at most 8 bytes of variable-length
        // integer.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + 8);
        buffer.put((byte) 0x10);
        VarIntCodec.writeLong(dataLimit, buffer);
        final byte[] frame = new byte[buffer.position()];
        buffer.flip();
        buffer.get(frame);
        return new CryptoFrame(FrameType.MaxDataFrame, frame);
    }

    /**
     * Sends CONNECTION_CLOSE with the exception's code in the given space, then closes.
     */
    public final void closeConnection(PacketSpace space, QuicException exception) {
        // Only the first caller sends the frame and sets the state: Closed for NO_ERROR, Failed
        // otherwise.
        if (!closing.getAndSet(true)) {
            sendClose(space, exception);
            updateState(exception.errorCode == quic.ErrorCode.NO_ERROR ? ConnectionState.Closed : ConnectionState.Failed);
        }
        // onClose is still called every time. Because closing is already set, it sends no second
        // frame.
        onClose();
    }

    private void sendClose(PacketSpace space, QuicException exception) {
        final byte[] reason = String.valueOf(exception.getMessage()).getBytes();
        // The frame is written as type 0x1c, the error code, a triggering frame type of 0, the
        // reason length, and then the reason bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + 8 + 1 + 2 + reason.length);
        buffer.put((byte) 0x1c);
        VarIntCodec.writeLong(exception.errorCode.value, buffer);
        VarIntCodec.writeInt(0, buffer);
        VarIntCodec.writeInt(reason.length, buffer);
        buffer.put(reason);
        final byte[] frame = new byte[buffer.position()];
        buffer.flip();
        buffer.get(frame);
        // The close goes first in the probes queue, and flush sends it on the calling thread
        // instead of waiting for the sender thread.
        sendQueues[space.ordinal()].probes.addFirst(
                new CryptoFrame[]{new CryptoFrame(FrameType.ConnectionCloseFrame, frame)});
        flush(System.currentTimeMillis());
    }

    public void onClose() {
        if (!closed.get() && !closing.getAndSet(true)) {
            // a close of our own tells the peer, in the highest space we have keys for
            PacketSpace space = PacketSpace.App;
            // The search steps down from App until it finds send keys. For example, a connection
            // with Handshake keys but no App keys sends the close in Handshake.
            while (space != PacketSpace.Initial && sendKeys(space) == null) {
                space = PacketSpace.values()[space.ordinal() - 1];
            }
            sendClose(space, new QuicException(quic.ErrorCode.NO_ERROR, "closed"));
        }
        // Only the first call goes on to tear down.
        if (closed.getAndSet(true)) {
            return;
        }
        // A Failed state set by closeConnection is kept rather than overwritten.
        if (connectionState.get() != ConnectionState.Failed) {
            updateState(ConnectionState.Closed);
        }
        status.set(ConnectionStatus.Closed);
        close();
        wakeSender();
        if (closeHandler != null) {
            closeHandler.accept(this);
        }
        // Releases anyone waiting for the connection, even when it closed without connecting.
        connectedLatch.countDown();
    }

    @Override
    public final void wakeSender() {
        synchronized (senderLock) {
            wakeup = true;
            senderLock.notifyAll();
        }
    }

    private void sendLoop() {
        try {
            while (!closed.get()) {
                synchronized (senderLock) {
                    // When no wake is pending, the thread waits at most 10 ms, so queued data and
                    // timers are still polled.
                    if (!wakeup) {
                        senderLock.wait(10);
                    }
                    wakeup = false;
                }
                final long now = System.currentTimeMillis();
                try {
                    // Up to 64 datagrams are sent per round; the round stops early when flush
                    // returns false.
                    for (int i = 0; i < 64 && !closed.get() && flush(now); i++) {
                        // one datagram per round, until the queues are empty
                    }
                } catch (RuntimeException e) {
                    // A runtime failure is reported to onError, and the loop keeps running.
                    onError(e);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds one datagram from the spaces that have keys, coalescing their packets; a client's
     * Initial packet is padded to fill the datagram. False when there was nothing to send.
     */
    public final synchronized boolean flush(long now) {
        final byte[] destination = getDestinationId();
        final byte[] source = getSourceId();
        final ByteArrayOutputStream datagram = new ByteArrayOutputStream();
        // Congestion control is checked once per datagram, not per packet.
        final boolean dataAllowed = bytesInFlight.get() < congestionWindow.get();
        // Spaces are visited in the order Initial, Handshake, App, so the coalesced packets appear
        // in that order.
        for (PacketSpace space : PacketSpace.values()) {
            final PacketKeys keys = sendKeys(space);
            if (keys == null || isDiscarded(space)) {
                continue;
            }
            // These are worst-case header and tag sizes. With 8-byte ids, a long header costs 46
            // bytes and a short header 29, so a lone Initial gets 1200 − 46 = 1154 bytes of room.
            final int overhead = space == PacketSpace.App ? 1 + destination.length + 4 + 16
                    : 1 + 4 + 1 + destination.length + 1 + source.length + 1 + 2 + 4 + 16;
            final int room = MAX_DATAGRAM - datagram.size() - overhead;
            // Once less than 24 bytes would remain, the later spaces wait for the next datagram.
            if (room < 24) {
                break;
            }
            final OutgoingPacket outgoing = packetNumberSpaces[space.ordinal()]
                    .assemble(destination, room, dataAllowed, now);
            if (outgoing == null) {
                continue;
            }
            if (role == EndpointRole.Client && space == PacketSpace.Initial) {
                final int numberLength = HeaderProtection.encodePacketNumber(outgoing.packetNumber).length;
                // The packet number and payload together must be at least 4 bytes, so a 1-byte
                // packet number forces a payload of at least 3.
                final int payload = Math.max(outgoing.getPayloadLength(), 4 - numberLength);
                // With 8-byte ids, a 1-byte packet number and a 100-byte payload, the size is 24 +
                // 2 + 1 + 100 + 16 = 143, so 1057 bytes of padding are added.
                final int size = 1 + 4 + 1 + destination.length + 1 + source.length + 1
                        + VarIntCodec.encodedLength(numberLength + payload + 16) + numberLength + payload + 16;
                if (size < MAX_DATAGRAM) {
                    outgoing.addFrame(CryptoFrame.padding(MAX_DATAGRAM - size), PacketConstants.NO_RESEND);
                }
            }
            final QuicPayload packet = build(outgoing, destination, source);
            // The recorded size is the protected size, which includes the header and the tag.
            final byte[] bytes = packet.write(keys);
            datagram.writeBytes(bytes);
            recordSent(space, packet, outgoing, bytes.length, now);
        }
        if (datagram.size() == 0) {
            return false;
        }
        try {
            // A send failure goes to onError, and the false return ends the sender's round.
            socket.send(new DatagramPacket(datagram.toByteArray(), datagram.size(), peerAddress));
            lastSentTime.set(now);
        } catch (Exception e) {
            onError(e);
            return false;
        }
        return true;
    }

    private QuicPayload build(OutgoingPacket outgoing, byte[] destination, byte[] source) {
        final CryptoFrame[] frames = outgoing.frames.toArray(new CryptoFrame[0]);
        switch (outgoing.packetType) {
            case Initial:
                return new InitialPacket(version, destination, source, frames, outgoing.packetNumber);
            case Handshake:
                return new HandshakePacket(outgoing.packetNumber, version, destination, source, frames);
            default:
                return new ShortHeaderPacket(outgoing.packetNumber, version, destination, frames);
        }
    }

    private void recordSent(PacketSpace space, QuicPayload packet, OutgoingPacket outgoing, int size, long now) {
        // Ack-only packets are not tracked for loss or acknowledgement.
        if (packet.isAckOnly()) {
            return;
        }
        final PacketPruner pruner = pruners[space.ordinal()];
        // The record keeps the frames' loss and acknowledgement consumers, so onAck and loss
        // handling can act on each frame.
        pruner.sent.put(packet.getPacketNumber(),
                new SentRecord(packet, now, size, new FrameDispatcher(new ArrayList<>(outgoing.consumers))));
        // Only ack-eliciting packets count toward bytesInFlight and arm the loss timer.
        if (QuicPayload.hasAckEliciting(packet)) {
            pruner.inFlight.incrementAndGet();
            bytesInFlight.addAndGet(size);
            pruner.lastAckElicitingSent = now;
            updateLossTimer();
        }
    }
}
