/*
 * Builds the next outgoing packet of one packet space from a ReceivedTracker and a QueuePair. The
 * packet is filled in a fixed order: a due ACK, one queued probe, then queued frame suppliers
 * while space allows. A packet number is taken from nextPacketNumber only when a packet is
 * actually returned, so numbers have no gaps.
 */
package sending;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import queues.QueuePair;
import quic.ConfigHolder;
import quic.CryptoFrame;
import quic.OutgoingPacket;
import quic.PacketConstants;
import quic.PacketSpace;
import quic.QuicVersion;
import tracking.ReceivedTracker;
import util.ByteUtils;

/**
 * Fills the next packet of one space: an ACK when one is due, then a probe, then queued frames
 * while they fit.
 */
public final class SpaceSender {
    public final QuicVersion version;
    public final PacketSpace space;
    public final QueuePair queue;
    public final ReceivedTracker tracker;
    /**
     * Increments only in assemble's final step, once per returned packet.
     */
    public final AtomicLong nextPacketNumber = new AtomicLong(0);

    public SpaceSender(QuicVersion version, PacketSpace space, QueuePair queue, ReceivedTracker tracker) {
        this.version = version;
        this.space = space;
        this.queue = queue;
        this.tracker = tracker;
    }

    /**
     * Null when there is nothing to send. With dataAllowed false (congestion window full) only an
     * ACK and a probe go out.
     */
    public OutgoingPacket assemble(byte[] destinationId, int maxPayload, boolean dataAllowed, long now) {
        // A scratch packet with number -1 that collects frames and their loss consumers. The real
        // packet is built from it at the end.
        final OutgoingPacket packet = new OutgoingPacket(space, new ArrayList<>(), new ArrayList<>(),
                -1, ByteUtils.EMPTY, destinationId);
        if (tracker.ackNeeded()) {
            final CryptoFrame ack = tracker.ackFrame(now);
            if (ack != null) {
                packet.addFrame(ack, PacketConstants.NO_RESEND);
            }
        }
        final CryptoFrame[] probe = queue.probes.pollFirst();
        if (probe != null) {
            for (CryptoFrame frame : probe) {
                packet.addFrame(frame, PacketConstants.NO_RESEND);
            }
        }
        while (dataAllowed) {
            // room is the space left after the ACK, the probe and any frames added so far.
            final int room = maxPayload - packet.getPayloadLength();
            final ConfigHolder next = queue.frames.pollFirst();
            if (next == null) {
                break;
            }
            // A supplier that needs more than room goes back to the front, keeping queue order,
            // and stops filling. Smaller later entries are not tried past it.
            if (next.minSize() > room) {
                queue.frames.addFirst(next);
                break;
            }
            // The supplier receives room and may return null. The loop then moves on to the next
            // entry.
            final CryptoFrame frame = (CryptoFrame) next.supplier().apply(room);
            if (frame != null) {
                packet.addFrame(frame, next.onLost());
            }
        }
        if (packet.frames.isEmpty()) {
            return null;
        }
        // Copies of the frame and consumer lists go into a packet numbered from the counter.
        return new OutgoingPacket(space, new ArrayList<>(packet.frames), new ArrayList<>(packet.consumers),
                nextPacketNumber.getAndIncrement(), ByteUtils.EMPTY, destinationId);
    }
}
