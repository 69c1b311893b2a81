/*
 * Splits outgoing handshake bytes of one packet space into CRYPTO frames, and reassembles incoming
 * CRYPTO data in offset order. Each whole handshake message then goes to the TLS parser. write and
 * receive are synchronized because they share the offsets and buffers. pending keeps chunks that
 * arrived ahead of readOffset, keyed by offset. received keeps contiguous bytes that do not yet
 * form a whole message.
 */
package quic;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import crypto.CryptoSettings;
import queues.QueuePair;
import tech.kwik.agent15.ProtectionKeysType;

/**
 * The TLS bytes of one packet space, carried in CRYPTO frames: outgoing messages become frames on
 * the space's queue, received frames are put in order and whole messages go to the TLS engine.
 */
public final class CryptoStream {
    /**
     * Each CRYPTO frame carries at most 1000 bytes of handshake data.
     */
    public static final int MAX_FRAME_DATA = 1000;

    public final QuicVersion version;
    public final PacketSpace space;
    public final EndpointRole role;
    public final CryptoSettings settings;
    public final QueuePair queue;
    private final TreeMap<Long, byte[]> pending = new TreeMap<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private long readOffset = 0;
    private long writeOffset = 0;

    public CryptoStream(QuicVersion version, PacketSpace space, EndpointRole role,
                        CryptoSettings settings, QueuePair queue) {
        this.version = version;
        this.space = space;
        this.role = role;
        this.settings = settings;
        this.queue = queue;
    }

    public synchronized void write(byte[] message) {
        // A 2500-byte message becomes chunks of 1000, 1000 and 500 bytes at writeOffset,
        // writeOffset+1000 and writeOffset+2000; writeOffset runs on across messages, so offsets
        // stay contiguous.
        for (int start = 0; start < message.length; start += MAX_FRAME_DATA) {
            final int length = Math.min(MAX_FRAME_DATA, message.length - start);
            final byte[] chunk = new byte[length];
            System.arraycopy(message, start, chunk, 0, length);
            queue.push(CryptoFrame.crypto(writeOffset, chunk), new Resend(queue));
            writeOffset += length;
        }
    }

    /**
     * Feeds the engine every complete handshake message the frame makes available.
     */
    public synchronized void receive(ReceivedCryptoFrame frame) throws Exception {
        // Data lying wholly before readOffset was already consumed, so duplicates are dropped
        // here.
        if (frame.endOffset() <= readOffset) {
            return;
        }
        // Two frames at the same offset keep whichever data is longer.
        pending.merge(frame.offset(), frame.data(), (a, b) -> a.length >= b.length ? a : b);
        Map.Entry<Long, byte[]> next;
        // A chunk starting at or before readOffset is taken, and only its part past readOffset is
        // appended. With readOffset 10, a 10-byte chunk at offset 5 gives skip 5, appends 5 bytes
        // and moves readOffset to 15. A chunk ending at or before readOffset is removed with
        // nothing appended.
        while ((next = pending.firstEntry()) != null && next.getKey() <= readOffset) {
            pending.pollFirstEntry();
            final int skip = (int) (readOffset - next.getKey());
            if (skip < next.getValue().length) {
                received.write(next.getValue(), skip, next.getValue().length - skip);
                readOffset += next.getValue().length - skip;
            }
        }
        byte[] bytes = received.toByteArray();
        int position = 0;
        // Each handshake message is a 1-byte type and a 3-byte length, then the body; a header
        // giving length 40 needs 44 bytes before it is parsed, otherwise the loop stops and waits
        // for more data.
        while (bytes.length - position >= 4) {
            final int length = ((bytes[position + 1] & 0xff) << 16) | ((bytes[position + 2] & 0xff) << 8)
                    | (bytes[position + 3] & 0xff);
            if (bytes.length - position < 4 + length) {
                break;
            }
            final ByteBuffer message = ByteBuffer.wrap(bytes, position, 4 + length).slice();
            position += 4 + length;
            settings.parser.parseAndProcessHandshakeMessage(message, settings.engine, keysType());
        }
        // The unparsed tail stays in received, for a later frame to complete.
        received.reset();
        received.write(bytes, position, bytes.length - position);
    }

    /**
     * Initial data is parsed with no protection keys, Handshake with Handshake keys, and any other
     * space with Application keys.
     */
    private ProtectionKeysType keysType() {
        switch (space) {
            case Initial:
                return ProtectionKeysType.None;
            case Handshake:
                return ProtectionKeysType.Handshake;
            default:
                return ProtectionKeysType.Application;
        }
    }

    /**
     * A lost CRYPTO frame is queued again as it was.
     */
    public static final class Resend implements Consumer<CryptoFrame> {
        public final QueuePair queue;

        public Resend(QueuePair queue) {
            this.queue = queue;
        }

        @Override
        public void accept(CryptoFrame frame) {
            // Passing itself as the handler requeues the frame again each time it is lost.
            queue.push(frame, this);
        }
    }
}
