/*
 * Builds the next frame to send on demand, for one of three jobs picked by mode: a bidirectional
 * or a unidirectional stream-limit frame for a StreamManager, or a STREAM frame cut from a
 * Stream's send queue. Callers pass apply the room in bytes; mode 2 uses it to size the payload,
 * checks stream and connection flow-control credit, takes credit, drains queued buffers and
 * advances the stream's send offset. Mode 2 also reports flow-control blocking and, on the final
 * frame, closes out the stream's send side.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

import sender.FrameSender;

public final class PacketFactory implements Function {
    /**
     * 0 and 1 select the bidirectional and unidirectional limit frames for a StreamManager target,
     * any other value a STREAM frame for a Stream target; a mismatched target makes the casts
     * throw ClassCastException.
     */
    public int mode;
    public final Object target;

    public PacketFactory(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public PacketFactory(StreamManager manager) {
        this(0, manager);
    }

    /**
     * marker is not stored or read; the overload only selects mode 1.
     */
    public PacketFactory(StreamManager manager, int marker) {
        this(1, manager);
    }

    public PacketFactory(Stream stream) {
        this(2, stream);
    }

    /**
     * Mode 2 returns null whenever nothing can be sent; modes 0 and 1 ignore room.
     */
    public final CryptoFrame nextFrame(Integer room) {
        switch (this.mode) {
            case 0:
                {
                    final StreamManager manager = (StreamManager) this.target;
                    // The pending flag is cleared before the frame is built; the count sent is a
                    // quarter of localMaxBidiStreams rounded down, so 400 and 402 both give 100.
                    manager.bidiLimitPending.set(false);
                    return CryptoFrame.maxStreamsFrame(manager.localMaxBidiStreams.get() / 4L, true);
                }
            case 1:
                {
                    final StreamManager manager = (StreamManager) this.target;
                    manager.uniLimitPending.set(false);
                    return CryptoFrame.maxStreamsFrame(manager.localMaxUniStreams.get() / 4L, false);
                }
            default:
                {
                    final Stream stream = (Stream) this.target;
                    // Unboxing throws NullPointerException when room is null.
                    int mtu = room;
                    // An aborted stream or an empty queue yields null without touching any
                    // counter.
                    if (!stream.aborted.get() && !stream.sendQueue.isEmpty()) {
                        SendRecord sendRecord = stream.sendRecord;
                        long credited = sendRecord.credited;
                        long streamLimit = sendRecord.limit;
                        long limit;
                        // limit = credited + min(streamLimit - credited, credit left); e.g. 100, 300
                        // and 50 left give 150. A -1 value yields null.
                        if (credited != -1L && streamLimit != -1L) {
                            long streamCredit = streamLimit - credited;
                            long connectionCredit = sendRecord.connection.creditLimit - sendRecord.connection.creditUsed.get();
                            limit = (streamCredit > connectionCredit ? connectionCredit : streamCredit) + credited;
                        } else {
                            limit = -1L;
                        }
                        if (limit >= 0L) {
                            int peerBuffer = stream.bufferedBytes.get();
                            long offset = stream.sendOffset;
                            // Blocking is reported only when credit has reached the offset and
                            // bytes are still buffered; with nothing buffered the else branch runs
                            // and can only produce a frame with no data.
                            if (limit <= offset && peerBuffer != 0) {
                                // blocked by flow control: report it once per offset
                                if (offset != stream.blockedOffset) {
                                    stream.blockedOffset = offset;
                                    FrameSender sender = stream.sender;
                                    StreamCallback callback = new StreamCallback(stream, 2);
                                    int streamId = stream.streamId;
                                    // The size hint passed is the stream id's encoded length plus
                                    // 9 bytes; this call itself still returns null after
                                    // reporting.
                                    sender.sendWhenReady(VarIntCodec.encodedLength(streamId) + 1 + 8, new SenderCallback(stream, 7), callback);
                                    stream.onBlocked();
                                }
                            } else {
                                int streamId = stream.streamId;
                                int headerLength = VarIntCodec.encodedLength(offset) + (VarIntCodec.encodedLength(streamId) + 1);
                                // Payload room is the mtu less the header, an encodedLength(0)
                                // term and one more byte; if every encoding took one byte, mtu
                                // 1200 with 3 header bytes leaves 1200 - 4 - 1 = 1195, and the
                                // result is then capped by bufferedBytes.
                                int length = Integer.min(peerBuffer, mtu - (VarIntCodec.encodedLength(0) + headerLength) - 1);
                                SendRecord flow = stream.sendRecord;
                                long end = stream.sendOffset + length;
                                long absCredited = flow.credited;
                                long absLimit = flow.limit;
                                long newOffset;
                                if (absCredited != -1L && absLimit != -1L) {
                                    long streamCredit = absLimit - absCredited;
                                    long connectionCredit = flow.connection.creditLimit - flow.connection.creditUsed.get();
                                    long wanted = end - absCredited;
                                    // Capped by window and credit; wanting 80 with 50 left grants
                                    // 50 and moves credited from 100 to 150.
                                    long granted = Long.min(wanted, streamCredit > connectionCredit ? connectionCredit : streamCredit);
                                    // Checked before any counter moves, so a throw leaves
                                    // creditUsed and credited intact.
                                    if (wanted < 0L) {
                                        throw new IllegalArgumentException();
                                    }
                                    // Credit is taken before any bytes are copied; if fewer bytes
                                    // than granted are copied, credited stays ahead of sendOffset
                                    // and the next call measures wanted from credited.
                                    flow.connection.creditUsed.getAndAdd(granted);
                                    flow.credited = absCredited + granted;
                                    newOffset = flow.credited;
                                } else {
                                    newOffset = -1L;
                                }
                                // In the -1 branch allowed is negative, so nothing is copied and
                                // null is returned.
                                int allowed = (int) (newOffset - stream.sendOffset);
                                if (allowed >= 0) {
                                    int size = Integer.min(allowed, length);
                                    byte[] data = new byte[size];
                                    int i = 0;
                                    // Whole buffers that fit are copied and polled; a buffer
                                    // larger than the space left gives only its first space bytes,
                                    // its position advances and it stays at the head for the next
                                    // frame. For example size 100 with buffers of 60 and 70 takes
                                    // all 60, then 40 of the 70, leaving 30 queued.
                                    while (i < size && !stream.sendQueue.isEmpty()) {
                                        ByteBuffer peek = (ByteBuffer) stream.sendQueue.peek();
                                        if (peek != null) {
                                            int remaining = peek.remaining();
                                            int space = size - i;
                                            if (remaining <= space) {
                                                int next = peek.remaining() + i;
                                                peek.get(data, i, peek.remaining());
                                                Objects.requireNonNull((ByteBuffer) stream.sendQueue.poll());
                                                i = next;
                                                continue;
                                            }
                                            peek.get(data, i, space);
                                            i = size;
                                        }
                                    }
                                    // buffers left empty (a bare FIN written after the data) are done
                                    while (stream.sendQueue.peek() != null && !((ByteBuffer) stream.sendQueue.peek()).hasRemaining()) {
                                        stream.sendQueue.poll();
                                    }
                                    boolean fin;
                                    // FIN is set only when the queue is fully drained and a finish
                                    // was requested.
                                    if (stream.sendQueue.isEmpty()) {
                                        fin = stream.finRequested;
                                    } else {
                                        fin = false;
                                    }
                                    if (i != 0 || fin) {
                                        // bufferedBytes drops by the bytes actually copied; the
                                        // array is trimmed when the queue ran out before size was
                                        // reached.
                                        stream.bufferedBytes.getAndAdd(i * -1);
                                        if (i < size) {
                                            data = Arrays.copyOfRange(data, 0, i);
                                        }
                                        int frameStreamId = stream.streamId;
                                        long frameOffset = stream.sendOffset;
                                        int dataLength = data.length;
                                        int prefixLength = VarIntCodec.encodedLength(frameOffset) + (VarIntCodec.encodedLength(frameStreamId) + 1);
                                        // The buffer is sized for exactly the type byte, id,
                                        // offset, length field and data, so out.array() holds the
                                        // encoded frame with no slack.
                                        ByteBuffer out = ByteBuffer.allocate(VarIntCodec.encodedLength(dataLength) + prefixLength + dataLength);
                                        // STREAM frame type with offset and length present; the low bit marks FIN
                                        byte frameType = (byte) 14;
                                        out.put(fin ? (byte) (frameType | 1) : frameType);
                                        VarIntCodec.writeInt(frameStreamId, out);
                                        VarIntCodec.writeLong(frameOffset, out);
                                        VarIntCodec.writeInt(data.length, out);
                                        out.put(data);
                                        CryptoFrame frame = new CryptoFrame(FrameType.StreamFrame, out.array());
                                        // The frame carries the offset read before this line; only
                                        // then does sendOffset move past the copied bytes.
                                        stream.sendOffset += (long) i;
                                        if (!stream.sendQueue.isEmpty()) {
                                            // With data still queued, scheduleSend is called so
                                            // the remainder can go out in a later call.
                                            stream.scheduleSend();
                                        }
                                        if (fin) {
                                            SendRecord done = stream.sendRecord;
                                            // Setting both counters to -1 makes every later call
                                            // compute limit -1 and return null.
                                            done.limit = -1L;
                                            done.credited = -1L;
                                            stream.sendCompleted.countDown();
                                            stream.closeWhenFinished();
                                        }
                                        return frame;
                                    }
                                }
                            }
                        }
                    }
                    return null;
                }
        }
    }

    @Override
    public final Object apply(Object mtu) {
        // Every mode casts the argument to Integer and delegates to nextFrame, so a non-Integer
        // argument throws ClassCastException.
        switch (mode) {
            case 0:
                return nextFrame((Integer) mtu);
            case 1:
                return nextFrame((Integer) mtu);
            default:
                return nextFrame((Integer) mtu);
        }
    }
}
