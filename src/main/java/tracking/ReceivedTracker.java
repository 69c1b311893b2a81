/*
 * Tracks which packet numbers of one space arrived and when, and builds the ACK frame for them.
 * record adds each new number with its arrival time, raises the largest seen and counts
 * ack-eliciting packets. ackFrame resets that count, groups the numbers into descending ranges,
 * drops those below the last range kept and encodes the frame.
 */
package tracking;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import quic.CryptoFrame;
import quic.FrameType;
import quic.VarIntCodec;

/**
 * Received packet numbers of one space and the ACK frame (RFC 9000, section 19.3) that
 * acknowledges them; at most maxRanges ranges are kept.
 */
public final class ReceivedTracker {
    public final ConcurrentSkipListSet<Long> packetNumbers = new ConcurrentSkipListSet<>();
    public final ConcurrentSkipListMap<Long, Long> receiveTimes = new ConcurrentSkipListMap<>();
    public final AtomicInteger ackElicitingCount = new AtomicInteger(0);
    public final AtomicLong largestPacketNumber = new AtomicLong(-1);
    public final int maxRanges;

    public ReceivedTracker(int maxRanges) {
        this.maxRanges = maxRanges;
    }

    /**
     * False for a packet number already seen.
     */
    public boolean record(long packetNumber, boolean ackEliciting, long now) {
        // add returns false for a duplicate, so a duplicate is neither timed nor counted again.
        if (!packetNumbers.add(packetNumber)) {
            return false;
        }
        receiveTimes.put(packetNumber, now);
        largestPacketNumber.accumulateAndGet(packetNumber, Math::max);
        if (ackEliciting) {
            ackElicitingCount.incrementAndGet();
        }
        return true;
    }

    public boolean ackNeeded() {
        return ackElicitingCount.get() > 0;
    }

    /**
     * The ACK frame for everything received, or null when nothing was; the delay is encoded with
     * exponent 3.
     */
    public CryptoFrame ackFrame(long now) {
        if (packetNumbers.isEmpty()) {
            return null;
        }
        ackElicitingCount.set(0);
        final List<long[]> ranges = new ArrayList<>();
        // Walking down from the largest number, a number one below the current range's low end
        // extends that range; otherwise a new range opens, until maxRanges are open. E.g.
        // 9,8,7,5,4 gives [9,7] and [5,4].
        for (Long pn : packetNumbers.descendingSet()) {
            final long[] last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
            if (last != null && last[1] == pn + 1) {
                last[1] = pn;
            } else if (ranges.size() == maxRanges) {
                break;
            } else {
                ranges.add(new long[]{pn, pn});
            }
        }
        // numbers below the kept ranges are not acknowledged again
        final long smallest = ranges.get(ranges.size() - 1)[1];
        packetNumbers.headSet(smallest).clear();
        receiveTimes.headMap(smallest).clear();

        final long largest = ranges.get(0)[0];
        final Long received = receiveTimes.get(largest);
        // Elapsed time times 1000, divided by 8 for exponent 3: an elapsed 5 gives 625, and a
        // missing time gives 0.
        final long delay = received == null ? 0 : Math.max(0, now - received) * 1000 / 8;
        // Room for the type byte, four varints of up to 8 bytes each, and two varints per range.
        final ByteBuffer buffer = ByteBuffer.allocate(1 + 8 + 8 + 8 + 8 + ranges.size() * 16);
        buffer.put((byte) 0x02);
        VarIntCodec.writeLong(largest, buffer);
        VarIntCodec.writeLong(delay, buffer);
        VarIntCodec.writeLong(ranges.size() - 1, buffer);
        // First ACK range: the count of numbers below largest in the first range, e.g. 9 - 7 = 2.
        VarIntCodec.writeLong(largest - ranges.get(0)[1], buffer);
        for (int i = 1; i < ranges.size(); i++) {
            // Gap is the count of missing numbers minus one, e.g. from [9,7] to [5,4] it is 7 - 5
            // - 2 = 0 for the single missing 6; the range length is then 5 - 4 = 1.
            VarIntCodec.writeLong(ranges.get(i - 1)[1] - ranges.get(i)[0] - 2, buffer);
            VarIntCodec.writeLong(ranges.get(i)[0] - ranges.get(i)[1], buffer);
        }
        final byte[] data = new byte[buffer.position()];
        buffer.flip();
        buffer.get(data);
        return new CryptoFrame(FrameType.AckFrame, data);
    }
}
