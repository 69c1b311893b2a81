/*
 * Holds the state of reading one input stream: the source, an optional transfer task that can
 * cancel it, a byte limit, and mutable count, position and closed fields. The second constructor
 * suits in-memory input, with no task and a limit of 0.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import transfer.TransferTask;

public final class StreamReader {

    public final TimedCancellable listener;
    public final long limit;
    public final InputStream input;
    /**
     * Counters start at zero and closed starts false; whoever reads through this object updates
     * them.
     */
    public int count = 0;
    public long position = 0;
    public boolean closed;

    public StreamReader(InputStream inputStream, TransferTask listener, long limit) {

        this.input = inputStream;
        // A TransferTask is accepted where a TimedCancellable is stored, so the task has that
        // type.
        this.listener = listener;
        this.limit = limit;
    }

    public StreamReader(ByteArrayInputStream inputStream) {
        this.input = inputStream;
        this.listener = null;
        this.limit = 0;
    }
}
