package errors;

import java.util.function.Consumer;

/**
 * A close or error hook selected by mode: 3 a client connection closed, 7 a server connection
 * closed, 9 and 10 placeholders for frames that need nothing when lost, 11 the file store's
 * protocol errors. None of them has more to do than the closing code already did.
 */
public final class ErrorCode implements Consumer {
    public final int mode;

    public ErrorCode(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            default:
                // nothing to release beyond what the caller closed
                break;
        }
    }
}
