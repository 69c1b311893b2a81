/*
 * Detects lost packets among those recorded as sent. It uses two tests: a packet-number threshold
 * three below the largest acknowledged number, and a time threshold of nine-eighths of the
 * round-trip estimate read from the shared LossRecovery. prune declares losses, updates the shared
 * in-flight counters and congestion window, fires each lost record's onLost callback, and sets
 * nextDeadline to when the earliest remaining packet would become time-lost. close marks
 * everything outstanding as lost and empties the table, after which prune returns at once.
 */
package quic;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class PacketPruner {
    /**
     * Sent-packet records; a record declared lost is removed under its packet number as key.
     */
    public final ConcurrentHashMap<Long, SentRecord> sent = new ConcurrentHashMap<>();
    /**
     * Count of ack-eliciting outstanding packets: prune decrements it once for each such packet it
     * declares lost, and close sets it to zero.
     */
    public final AtomicInteger inFlight = new AtomicInteger(0);
    /**
     * While this is -1, no packet number of zero or more passes either loss test, since both
     * compare against this value or this value minus three.
     */
    public final AtomicLong largestAcked = new AtomicLong(-1);
    public final LossRecovery connection;
    /**
     * Time in milliseconds at which prune should run again, or -1 when no remaining packet can
     * still become time-lost.
     */
    public volatile long nextDeadline = -1;
    public volatile long lastAckElicitingSent = -1;
    public volatile boolean closed = false;

    public PacketPruner(LossRecovery connection) {
        this.connection = connection;
    }

    public void prune() {
        if (closed) {
            return;
        }
        // -1 means no smoothed sample exists yet, in which case initialRttMs is used instead.
        int smoothedRtt = connection.smoothedRtt.get();
        // max(smoothed_rtt or initial_rtt, latest_rtt) * 9/8
        int lossDelay = (int) (Integer.max(smoothedRtt == -1 ? connection.initialRttMs : smoothedRtt,
                (int) connection.latestRtt) * 1.125f);
        long now = System.currentTimeMillis();
        long deadline = lossDelay;
        // Example: smoothed 80 and latest 100 give 100 * 1.125 = 112 ms, so packets sent more than
        // 112 ms ago inFlight as old.
        long cutoff = now - deadline;


        long earliestRemainingSent = -1;

        // ConcurrentHashMap iterators are weakly consistent, so removing the current record inside
        // this loop throws no ConcurrentModificationException.
        for (SentRecord record : sent.values()) {
            boolean outstanding = !(record.acked || record.lost);
            if (!outstanding) {
                continue;
            }


            // Packet Threshold
            boolean packetLost =
                    record.packet.getPacketNumber() <= largestAcked.get() - 3;


            // Time Threshold
            boolean timeLost = record.packet.getPacketNumber() <= largestAcked.get() &&
                    record.sentTime < cutoff;


            // Ack-only packets are never declared lost. Example: with largestAcked 10, packets up
            // to 7 are lost by inFlight alone.
            if ((packetLost || timeLost) && !record.packet.isAckOnly()) {
                boolean markLost = false;
                if (!record.acked && !record.lost) {
                    record.lost = true;
                    markLost = true;
                }

                if (markLost) {
                    if (QuicPayload.hasAckEliciting(record.packet)) {
                        inFlight.decrementAndGet();
                        LossRecovery recovery = connection;
                        recovery.bytesInFlight.updateAndGet(new LongOffset(record.size));
                        // Only a packet sent after the current recovery period began starts a new
                        // period and reduces the window. Losses of older packets leave the window
                        // as it is, so one burst of losses cuts it once.
                        if (record.sentTime > recovery.recoveryStart) {
                            recovery.recoveryStart = System.currentTimeMillis();
                            recovery.lastCongestionWindow =
                                    recovery.congestionWindow.updateAndGet(recovery.windowReducer);
                        }
                    }
                    record.onLost.accept(record.packet);

                    // Removal keeps later prune passes from seeing this record again.
                    sent.remove(record.packet.getPacketNumber());
                    // a lost packet sets no loss deadline
                    continue;
                }

            }
            // Unacknowledged packets at or below largestAcked that survived both tests are the
            // ones that can become time-lost later, so the earliest send time among them sets the
            // next deadline.
            if (record.packet.getPacketNumber() <= largestAcked.get() &&
                    !record.packet.isAckOnly()) {
                if (earliestRemainingSent == -1) {
                    earliestRemainingSent = record.sentTime;
                } else if (record.sentTime < earliestRemainingSent) {
                    earliestRemainingSent = record.sentTime;
                }
            }
        }
        if (((earliestRemainingSent == -1) ||
                earliestRemainingSent <= cutoff)) {
            nextDeadline = -1;
        } else {
            // Example: now 1000 and lossDelay 112 give cutoff 888, so an earliest remaining send
            // at 950 gives a deadline of 1062.
            nextDeadline = earliestRemainingSent + deadline;
        }
    }


    public void close() {
        // Set first, so a concurrent or later prune returns at once.
        closed = true;
        for (SentRecord record : sent.values()) {
            boolean outstanding = !(record.acked || record.lost);
            if (!outstanding) {
                continue;
            }
            boolean markLost = false;
            if (!record.acked && !record.lost) {
                record.lost = true;
                markLost = true;
            }
            // This applies to every outstanding packet, ack-eliciting or not, and no onLost
            // callback is run here.
            if (markLost) {
                connection.bytesInFlight.updateAndGet(new LongOffset(record.size));
            }
        }
        inFlight.set(0);
        sent.clear();
        nextDeadline = -1;
        lastAckElicitingSent = -1;
    }

}
