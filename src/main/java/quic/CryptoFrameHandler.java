/*
 * Reassembles length-prefixed messages from crypto frame bytes into a shared ReassemblyState, and
 * reports stream reset, finish and errors to ConnectionCallbacks. accept handles one frame at a
 * time. assemble decodes a varint length prefix, fills a buffer that may span several frames, and
 * hands each complete message to the state's deliver method. Once the state is closed, assemble
 * ignores any further bytes.
 */
package quic;

import assembly.ReassemblyState;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import records.RecordBase;

public final class CryptoFrameHandler extends RecordBase implements Consumer {

    public final ConnectionCallbacks connection;

    /**
     * Shared between frames: it holds the in-progress buffer, the write position and the closed
     * flag.
     */
    public final ReassemblyState assembly;

    public CryptoFrameHandler(ConnectionCallbacks connection, ReassemblyState assembly) {
        this.connection = connection;
        this.assembly = assembly;
    }

    private Object[] components() {
        return new Object[]{connection, assembly};
    }

    @Override
    public final void accept(Object o) {
        var cryptoFrame = (CryptoFrame) o;
        var stream = cryptoFrame.stream;
        // A reset drops any partial message and closes the state, so assemble ignores bytes that
        // arrive later.
        if (cryptoFrame.reset) {
            assembly.buffer = null;
            assembly.closed = true;
            connection.onStreamReset(stream);
        } else {
            try {
                var data = cryptoFrame.data;
                var input = ByteBuffer.wrap(data);
                // a bare FIN carries no bytes
                if (input.hasRemaining()) {
                    assemble(assembly, stream, input);
                }
            } catch (Throwable t) {
                t.getMessage();
                assembly.buffer = null;
                assembly.closed = true;
                stream.abort();
                connection.onError(t);
            }
            // The finish callback runs even if assembling just failed, and it runs before the
            // state is cleared and closed.
            if (cryptoFrame.fin) {
                connection.onStreamFinished(stream);
                assembly.buffer = null;
                assembly.closed = true;
            }
        }
    }

    /**
     * Consumes the input until it is empty, recursing once per further message, and does nothing
     * when the state is closed.
     */
    public static void assemble(ReassemblyState assembly, Stream stream, ByteBuffer input) throws Exception {
        if (!assembly.closed) {
            // A bufferLength() of zero is taken to mean no message is in progress, so the input
            // starts with a new length prefix.
            if (assembly.bufferLength() == 0) {
                // length prefix: unsigned varint, 7 bits per byte, at most 5 bytes
                int x = input.get() & 0xff;
                int next = 0;
                // Groups are little-endian. For example, bytes 0x96 0x01 give 0x16 | (0x01 << 7) =
                // 150.
                int result = 0 | ((x & 0x7f) << next * 7);
                next++;
                int i = x & 0x80;
                while (i == 0x80 && next < 5) {
                    x = input.get() & 0xff;
                    result = result | ((x & 0x7f) << next * 7);
                    next++;
                    i = x & 0x80;
                }
                // A fifth byte that still carries the continuation bit is rejected instead of
                // being read further.
                if (i == 0x80) {
                    throw new IllegalStateException("invalid unsigned variant sequence");
                }
                assembly.buffer = new byte[result];
                assembly.position = 0;

                // When bufferLength() reports no positive size, the buffer and position are
                // cleared before the exception is thrown.
                if (assembly.bufferLength() <= 0) {
                    assembly.buffer = null;
                    assembly.position = 0;
                    throw new Exception("invalid length of <= 0");
                }

                // Copies as much of the message as this frame holds. With a length of 150 and 40
                // bytes remaining, 40 are copied and the rest wait for later frames.
                int max = Math.min(assembly.bufferLength(), input.remaining());
                for (int j = 0; j < max; j++) {
                    ((byte[]) assembly.buffer)[assembly.position] = input.get();
                    assembly.position++;
                }

                // Delivers only when the whole message arrived in this frame. The buffer is
                // cleared first, so the next call reads a new prefix.
                if (max == assembly.bufferLength()) {
                    var data = (byte[]) assembly.buffer;
                    Objects.requireNonNull(data);
                    assembly.buffer = null;
                    assembly.deliver(stream, data);
                }
                if (input.remaining() <= 0) {
                    return;
                }
            } else {
                // Continues a partial message and copies only the bytes still missing, so any
                // surplus input belongs to the next message.
                var data = (byte[]) assembly.buffer;
                Objects.requireNonNull(data);

                int max = Math.min(((byte[]) assembly.buffer).length - assembly.position, input.remaining());
                for (int j = 0; j < max; j++) {
                    ((byte[]) assembly.buffer)[assembly.position] = input.get();
                    assembly.position++;
                }
                // Once no space is left, the buffer is detached from the state and its filled
                // array is delivered.
                if (((byte[]) assembly.buffer).length - assembly.position == 0) {
                    assembly.buffer = null;
                    assembly.position = assembly.position + 1;
                    assembly.deliver(stream, data);
                }
                if (input.remaining() <= 0) {
                    return;
                }
            }
            // Any leftover input starts the next message, which a recursive call handles.
            assemble(assembly, stream, input);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && CryptoFrameHandler.class == o.getClass()) {
            // Frames are equal when both have the same class and their connection and assembly are
            // equal under those objects' own equals.
            return Arrays.equals(components(), ((CryptoFrameHandler) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the class hash with 31 times the component hash, so equal handlers hash alike.
        return CryptoFrameHandler.class.hashCode() + Arrays.hashCode(components()) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        // Pairs each value from components() with the label at the same index, taken by splitting
        // the semicolon-separated string.
        String[] names = "g;h".length() == 0 ? new String[0] : "g;h".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(CryptoFrameHandler.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
