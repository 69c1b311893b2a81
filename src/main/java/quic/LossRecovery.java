/*
 * Runs loss detection and probe timeouts for one connection, keeping per-space arrays indexed by
 * PacketSpace ordinal: send queues, receive trackers, senders, pruners and crypto streams.
 * updateLossTimer picks the earliest pruner loss deadline, else a probe-timeout deadline from
 * computeDeadline, else cancels the timer. scheduleTimer arms a single-thread scheduler that calls
 * onLossDetectionTimeout, which prunes the space whose loss deadline is due or else queues probe
 * frames through sendProbes and enqueueFrames, which wake the sender. lossTimeDeadline is shared
 * between arming and firing. cryptoStreams stays empty until initCryptoStreams runs.
 */
package quic;

import crypto.CryptoSettings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import queues.QueuePair;
import sending.SpaceSender;
import tracking.ReceivedTracker;

/**
 * Loss detection and probe timeout handling for a QUIC connection.
 */
public abstract class LossRecovery extends ConnectionBase {

    /**
     * One QueuePair per packet space, indexed by PacketSpace ordinal; sendProbes and enqueueFrames
     * add to its probes deque, and discardSpace and close empty both its frames and probes.
     */
    public final QueuePair[] sendQueues = new QueuePair[3];

    /**
     * Each SpaceSender is built over the queue and tracker at the same index, so those two arrays
     * must be filled first.
     */
    public final SpaceSender[] packetNumberSpaces = new SpaceSender[3];
    /**
     * Each tracker is reset in place by discardSpace rather than replaced.
     */
    public final ReceivedTracker[] receivedTrackers = new ReceivedTracker[3];
    /**
     * Once a flag is set, enqueueFrames drops probes for that space.
     */
    public final AtomicBoolean[] discarded = new AtomicBoolean[3];
    /**
     * Entries stay null until initCryptoStreams fills them.
     */
    public final CryptoStream[] cryptoStreams = new CryptoStream[3];

    public final AtomicLong timestamp = new AtomicLong(0);
    /**
     * The RTT variation; -1 means no sample yet, so computeDeadline uses a quarter of initialRttMs.
     */
    public final AtomicInteger rttVariance = new AtomicInteger(-1);
    /**
     * The smoothed RTT; -1 means no sample yet, so computeDeadline falls back to initialRttMs.
     */
    public final AtomicInteger smoothedRtt = new AtomicInteger(-1);
    public final AtomicInteger minAckDelay = new AtomicInteger(Integer.MAX_VALUE);
    public final AtomicInteger ackRounds = new AtomicInteger(0);

    public final AtomicLong lastSentTime = new AtomicLong(0);
    public final AtomicLong defaultTimeoutMs = new AtomicLong(12_000);

    // === Loss/Congestion State per PacketNumberSpace ===
    public final LossStats lossStats = new LossStats();

    /**
     * Per-space pruners supply the loss deadline (nextDeadline, -1 when none), the inFlight count,
     * lastAckElicitingSent, largestAcked and the sent records used for probes.
     */
    public final PacketPruner[] pruners = new PacketPruner[3];

    // === Loss detection and probe state ===
    public final ScheduledExecutorService scheduler;
    /**
     * Replaced under timerLock on every scheduleTimer call; it starts as a LossTimerTask so that
     * the first cancel has a non-null future.
     */
    public ScheduledFuture lossTimer;
    public final ReentrantLock timerLock = new ReentrantLock();
    /**
     * Exponent for the probe-timeout doubling; onLossDetectionTimeout raises it on each
     * probe-timeout expiry and discardSpace resets it when Initial or Handshake is dropped.
     */
    public final AtomicInteger ptoBackoffCount = new AtomicInteger(0);
    // Deadline in epoch ms, -1 when no timer is set
    public final AtomicLong lossTimeDeadline = new AtomicLong(-1);
    // Connection attributes
    public final AtomicReference<ConnectionState> connectionState = new AtomicReference<>(ConnectionState.Initial);
    // Extra delay for application data deadlines, scaled by the backoff
    public volatile int congestionFactor = 26;
    public volatile long latestRtt = 0;
    public volatile long firstRttSample = 0;
    public volatile long minRtt = Long.MAX_VALUE;
    public volatile long lastAckTime = 0;

    public static final int NO_SPACE = 0;
    /**
     * Stands in for the smoothed RTT, and its quarter for the RTT variation, until samples exist.
     */
    public final int initialRttMs;

    /**
     * Builds the per-space structures in dependency order: queues and trackers first, since each
     * SpaceSender and CryptoStream takes the queue at its own index.
     */
    public LossRecovery(QuicVersion version, EndpointRole role, int initialRttMs) {
        super(version, role);

        // init with initial RTT
        this.initialRttMs = initialRttMs;

        for (PacketSpace space : PacketSpace.values()) {
            sendQueues[space.ordinal()] = new QueuePair(8, null);
        }
        for (PacketSpace space : PacketSpace.values()) {
            receivedTrackers[space.ordinal()] = new ReceivedTracker(9);
        }
        PacketSpace space = PacketSpace.Initial;
        discarded[space.ordinal()] = new AtomicBoolean(false);
        discarded[PacketSpace.Handshake.ordinal()] = new AtomicBoolean(false);
        discarded[PacketSpace.App.ordinal()] = new AtomicBoolean(false);

        for (PacketSpace packetSpace : PacketSpace.values()) {
            packetNumberSpaces[packetSpace.ordinal()] = new SpaceSender(version, packetSpace,
                    sendQueues[packetSpace.ordinal()], receivedTrackers[packetSpace.ordinal()]);
        }

        // === Loss detection and probe state ===
        for (PacketSpace packetSpace : PacketSpace.values()) {
            // Every pruner gets this connection, so pruners for all spaces share its state.
            pruners[packetSpace.ordinal()] = new PacketPruner(this);
        }

        // Set up the timer executor
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        lossTimer = new LossTimerTask();
    }

    /**
     * Entry point run by the scheduler. With no recorded deadline (-1) it does nothing. A loss
     * deadline takes priority over a probe timeout: the due space is pruned, the sender is woken
     * and the timer re-armed. Otherwise the backoff counter rises, so the first expiry (count 1)
     * sends one probe and the second (count 2) sends two.
     */
    public static void onLossDetectionTimeout(LossRecovery lossRecovery) {
        long deadline = lossRecovery.lossTimeDeadline.get();
        long now = System.currentTimeMillis();
        if (deadline != -1) {
            // Example: deadline 1000, now 990, so the run is 10 ms early and the timer is re-armed
            // for 1000 instead of acting now.
            if (now < deadline) {
                long drift = deadline - now;
                if (drift > 0) {
                    String.format("Loss detection timeout running (at %s) is %s ms too early; rescheduling to %s", now, drift, deadline);
                    // A run that comes too early re-arms for the recorded deadline and does
                    // nothing else.
                    lossRecovery.scheduleTimer(deadline);
                    return;
                }
            }
            SpaceTimestamp lossDeadline = lossRecovery.getEarliestLossDeadline();
            long lossTime = (lossDeadline != null ? lossDeadline.timestamp : -1);
            PacketPruner[] pruners = lossRecovery.pruners;
            if (lossTime > 0) {
                // Only the space with the earliest loss deadline is pruned on this run;
                // updateLossTimer then arms for whatever deadline remains.
                PacketPruner pruner = pruners[lossDeadline.packetType.ordinal()];
                pruner.prune();
                lossRecovery.wakeSender();
                lossRecovery.updateLossTimer();
            } else {
                // Check for in-flight packets
                boolean hasInFlight = false;
                int backoff = 1; // base number of probes to send

                // After repeated timeouts, send two probes
                if (lossRecovery.ptoBackoffCount.incrementAndGet() > 1) backoff = 2;

                // Any space with a positive in-flight count counts, including discarded ones whose
                // pruner still reports flights.
                for (PacketPruner pruner : pruners) {
                    if (pruner.inFlight.get() > 0) {
                        hasInFlight = true;
                        break;
                    }
                }

                if (hasInFlight) {
                    // Only the space is taken from computeDeadline; null means no space qualifies,
                    // and then no probe is sent.
                    SpaceTimestamp probeDeadline = lossRecovery.computeDeadline();
                    if (probeDeadline == null) return;
                    PacketSpace probeSpace = probeDeadline.packetType;
                    // send probe packets
                    lossRecovery.sendProbes(probeSpace, backoff);
                } else {
                    // With nothing in flight, only a client still awaiting its first
                    // acknowledgement probes, choosing Handshake once the state has reached
                    // Handshaking, the same split computeDeadline uses.
                    if (lossRecovery.isHandshakeProbe()) {
                        PacketSpace init = lossRecovery.connectionState.get().ordinal() >= ConnectionState.Handshaking.ordinal() ? PacketSpace.Handshake : PacketSpace.Initial;
                        lossRecovery.sendProbes(init, 1);
                    }
                }
            }
        }
    }

    /**
     * Unlike enqueueFrames, this pushes onto the frames queue with a send callback, does not check
     * whether the space is discarded and does not wake the sender.
     */
    public final void enqueueFrame(PacketSpace packetSpace, CryptoFrame frames, Consumer onSend) {
        sendQueues[packetSpace.ordinal()].push(frames, onSend);
    }

    public abstract void wakeSender();

    /**
     * The timer is cancelled before shutdown. After shutdown, scheduleTimer no longer schedules,
     * so pruner close cannot re-arm it; shutdownNow then drops anything still pending.
     */
    public final void close() {
        for (QueuePair sendQueue : sendQueues) {
            sendQueue.frames.clear();
            sendQueue.probes.clear();
        }
        cancelTimer();
        scheduler.shutdown();
        for (PacketPruner pruner : pruners)
            pruner.close();
        scheduler.shutdownNow();
    }

    /**
     * Clean up after discarding a space.
     */
    public final void discardSpace(PacketSpace packetSpace) {
        // The flag is set first so that any later enqueueFrames call for this space returns early.
        discarded[packetSpace.ordinal()].set(true);
        QueuePair pair = sendQueues[packetSpace.ordinal()];
        pair.frames.clear();
        pair.probes.clear();
        pruners[packetSpace.ordinal()].close();
        // Dropping Initial or Handshake resets the backoff and re-arms, because probe-timeout
        // space selection depends on these spaces; discarding App leaves the timer alone.
        if (packetSpace == PacketSpace.Initial || packetSpace == PacketSpace.Handshake) {
            ptoBackoffCount.set(0);
            updateLossTimer();
        }
        ReceivedTracker tracker = receivedTrackers[packetSpace.ordinal()];
        tracker.packetNumbers.clear();
        tracker.receiveTimes.clear();
        tracker.ackElicitingCount.set(0);
        // -1 marks that no packet has been received in this space.
        tracker.largestPacketNumber.set(-1);
    }

    /**
     * Returns the smallest pruner nextDeadline, ignoring -1. Because of the >= test a tie goes to
     * the later space in values() order; for example, Initial 500 and Handshake 500 yield
     * Handshake. Returns null when no space has a deadline.
     */
    public final SpaceTimestamp getEarliestLossDeadline() {
        SpaceTimestamp next = null;
        for (PacketSpace space : PacketSpace.values()) {
            PacketPruner pruner = pruners[space.ordinal()];
            long deadline = pruner.nextDeadline;
            if (deadline != -1) {
                if (next == null) {
                    next = new SpaceTimestamp(space, deadline);
                } else if (next.timestamp >= deadline) {
                    next = new SpaceTimestamp(space, deadline);
                }
            }
        }
        return next;
    }

    /**
     * Collects packets neither acked nor lost nor ack-only, in the iteration order of the pruner's
     * sent map.
     */
    private QuicPayload[] getInflightPackets(PacketSpace packetSpace) {
        PacketPruner pruner = pruners[packetSpace.ordinal()];
        ArrayList<QuicPayload> packets = new ArrayList<>();
        for (SentRecord info : pruner.sent.values()) {
            if (!info.acked && !info.lost && !info.packet.isAckOnly()) {
                packets.add(info.packet);
            }
        }
        return packets.toArray(new QuicPayload[0]);
    }

    /**
     * Picks the first in-flight ack-eliciting packet carrying a frame other than PING, PADDING or
     * ACK and returns all its frames except ACK. When none qualifies it returns NO_FRAMES, which
     * sendProbes treats as empty.
     */
    public final CryptoFrame[] getProbeFrames(PacketSpace packetSpace) {
        QuicPayload[] packets = getInflightPackets(packetSpace);
        List<FrameType> skipList = List.of(FrameType.PingFrame, FrameType.PaddingFrame, FrameType.AckFrame);
        for (QuicPayload p : packets) {
            if (!QuicPayload.hasAckEliciting(p)) continue;
            boolean all = true;
            for (CryptoFrame f : p.getFrames()) {
                if (!skipList.contains(f.type)) {
                    all = false;
                    break;
                }
            }
            if (!all) {
                return Arrays.stream(p.getFrames()).filter(f -> f.type != FrameType.AckFrame).toList().toArray(new CryptoFrame[0]);
            }
        }

        return PacketConstants.NO_FRAMES;
    }

    /**
     * Probe timeout = (smoothed rtt + max(1, 4 × rttvar)) × 2^backoff. With initialRttMs 100 and no
     * samples this is 100 + max(1, 4 × 25) = 200 ms. At backoff 2 it becomes 800 ms.
     */
    public final SpaceTimestamp computeDeadline() {
        int rtt = smoothedRtt.get();
        int pto = rtt == -1 ? initialRttMs : rtt;
        int md = rttVariance.get();
        int rttVar = (md == -1 ? initialRttMs / 4 : md);
        md = Integer.max(1, 4 * rttVar);
        pto += md;
        // The doubling is cast to int and multiplied in int arithmetic.
        pto *= (int)Math.pow(2, ptoBackoffCount.get());
        ConnectionState handshakeState = connectionState.get();
        boolean handshakeProbe = isHandshakeProbe();
        // A handshake probe is timed from now, whether or not anything is in flight.
        if (handshakeProbe) {
            PacketSpace part = handshakeState.ordinal() < ConnectionState.Handshaking.ordinal() ? PacketSpace.Initial : PacketSpace.Handshake;
            return new SpaceTimestamp(part, System.currentTimeMillis() + pto);
        } else {
            // Otherwise the deadline is the earliest lastAckElicitingSent plus pto among spaces
            // with packets in flight. App counts only once the state reaches Confirmed.
            long earliestTime = Long.MAX_VALUE;
            PacketSpace earliestSpace = null;
            for (PacketSpace part : PacketSpace.values()) {
                PacketPruner pruner = pruners[part.ordinal()];
                if (pruner.inFlight.get() <= 0) continue;
                if (part == PacketSpace.App && handshakeState.ordinal() < ConnectionState.Confirmed.ordinal()) continue;
                // The addition changes pto itself, so it also applies to any space examined after
                // App in this loop; for example, congestionFactor 26 at backoff 1 adds 52 ms.
                if (part == PacketSpace.App) {
                    // application data also waits for the scaled extra delay
                    pto += ((congestionFactor) * (int) Math.pow(2, ptoBackoffCount.get()));
                }
                long deadline = pruner.lastAckElicitingSent;
                // Spaces with no lastAckElicitingSent (-1) are skipped.
                if (deadline == -1) continue;
                deadline += pto;
                if (deadline < earliestTime) {
                    earliestTime = deadline;
                    earliestSpace = part;
                }
            }
            // Null when no space qualifies, which callers treat as "no probe timer".
            return earliestSpace != null ? new SpaceTimestamp(earliestSpace, earliestTime) : null;
        }
    }

    /**
     * Re-arms only on the transition into Confirmed, since App then becomes eligible in
     * computeDeadline and isHandshakeProbe may turn false.
     */
    public final void updateState(ConnectionState state) {
        ConnectionState previous = connectionState.getAndSet(state);
        if ((state == ConnectionState.Confirmed) && previous != state) {
            Objects.toString(state);
            updateLossTimer();
        }
    }

    /**
     * Initialize the crypto streams with the given settings.
     *
     * @param settings The crypto settings to use for these streams
     */
    public final void initCryptoStreams(CryptoSettings settings) {
        // Each stream writes into the same send queue as its space's sender.
        for (PacketSpace packetSpace : PacketSpace.values()) {
            CryptoStream stream = new CryptoStream(version, packetSpace, role, settings, sendQueues[packetSpace.ordinal()]);
            cryptoStreams[packetSpace.ordinal()] = stream;
        }
    }

    public final boolean isDiscarded(PacketSpace packetSpace) {
        return discarded[packetSpace.ordinal()].get();
    }

    /**
     * Whether a client still has to send handshake probes because nothing
     * has been acknowledged yet.
     *
     * @return true if this is a handshake probe
     */
    public final boolean isHandshakeProbe() {
        // The pruner at index 1 having no acknowledgement yet (largestAcked below 0) keeps a
        // client in probe mode until Confirmed.
        return role == EndpointRole.Client &&
                connectionState.get().ordinal() < ConnectionState.Confirmed.ordinal() &&
                pruners[1].largestAcked.get() < 0;
    }

    // === Loss detection, PTO timer, congestion, and probe logic ===

    /**
     * Helper to schedule the loss/PTO timer.
     */
    public final void scheduleTimer(long deadline) {
        // Cancels and replaces the pending future under timerLock and records the deadline so that
        // an early run can detect it.
        var executor = scheduler;
        timerLock.lock();
        try {
            long delayMs;
            // cancel(false) does not interrupt a run in progress, so onLossDetectionTimeout can
            // call this from inside itself.
            lossTimer.cancel(false);
            lossTimeDeadline.set(deadline);
            // The delay can be zero or negative for a past deadline; the executor then runs the
            // task as soon as it can.
            delayMs = deadline - System.currentTimeMillis();
            if (!executor.isShutdown()) {
                // After shutdown the deadline is still recorded but nothing is scheduled.
                lossTimer = executor.schedule(() -> LossRecovery.onLossDetectionTimeout(this), delayMs, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable e) {
            // failures while rescheduling are ignored
        }
        timerLock.unlock();
    }

    /**
     * Queues count probes for the space: copies of frames from an in-flight packet when one
     * qualifies, else PING plus padding(2). All three branches behave alike.
     */
    public final void sendProbes(PacketSpace packetSpace, int count) {
        if (packetSpace == PacketSpace.Initial) {
            CryptoFrame[] frames = getProbeFrames(packetSpace);
            if (frames.length == 0)
                for (int i = 0; i < count; i++) {
                    // A fresh array is built for each probe, so no two queued probes share one
                    // array.
                    frames = new CryptoFrame[]{CryptoFrame.PING, CryptoFrame.padding(2)};
                    enqueueFrames(PacketSpace.Initial, frames);
                }
            else
                for (int i = 0; i < count; i++) enqueueFrames(PacketSpace.Initial, frames);
        } else if (packetSpace == PacketSpace.Handshake) {
            CryptoFrame[] frames = getProbeFrames(packetSpace);
            if (frames.length == 0)
                for (int i = 0; i < count; i++) {
                    frames = new CryptoFrame[]{CryptoFrame.PING, CryptoFrame.padding(2)};
                    enqueueFrames(PacketSpace.Handshake, frames);
                }
            else
                for (int i = 0; i < count; i++) enqueueFrames(PacketSpace.Handshake, frames);
        } else {
            CryptoFrame[] frames = getProbeFrames(packetSpace);
            int l = frames.length;
            packetSpace.toString();
            if (l == 0) {
                for (int i = 0; i < count; i++) {
                    frames = new CryptoFrame[]{CryptoFrame.PING, CryptoFrame.padding(2)};
                    enqueueFrames(packetSpace, frames);
                }
            } else
                for (int i = 0; i < count; i++) {
                    enqueueFrames(packetSpace, frames);
                }
        }
    }

    /**
     * Probes for a discarded space are dropped without waking the sender.
     */
    public final void enqueueFrames(PacketSpace packetSpace, CryptoFrame[] frames) {
        if (isDiscarded(packetSpace)) return;
        sendQueues[packetSpace.ordinal()].probes.addLast(frames);
        wakeSender();
    }

    /**
     * Update the loss timer (PTO or loss detection timer).
     */
    public final void updateLossTimer() {
        // Priority is loss deadline first, then probe timeout, then no timer.
        long lossTime = -1;
        SpaceTimestamp lossDeadline = getEarliestLossDeadline();
        // earliest loss time
        if (lossDeadline != null) {
            lossTime = lossDeadline.timestamp;
        }

        if (lossTime > 0) {
            scheduleTimer(lossTime);
        } else {
            // any packet in flight
            boolean hasInFlight = false;
            for (PacketPruner pruner : pruners) {
                if (pruner.inFlight.get() > 0) {
                    hasInFlight = true;
                    break;
                }
            }
            boolean handshakeProbe = isHandshakeProbe();
            // A client awaiting its first acknowledgement needs a timer even with nothing in
            // flight.
            if (hasInFlight || handshakeProbe) {
                // PTO duration
                SpaceTimestamp ptoDeadline = computeDeadline();
                if (ptoDeadline == null) {
                    // For example, when only App has packets in flight before Confirmed,
                    // computeDeadline returns null and the timer is cleared.
                    cancelTimer();
                    return;
                } else {
                    scheduleTimer(ptoDeadline.timestamp);
                }
            } else {
                cancelTimer();
            }
        }
    }

    /**
     * cancel(true) may interrupt a running timeout. The -1 deadline makes any run that still
     * happens do nothing.
     */
    public final void cancelTimer() {
        lossTimer.cancel(true);
        lossTimeDeadline.set(-1);
    }
}
