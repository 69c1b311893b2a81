/*
 * Checked exception tied to an ErrorCode; toString joins the error code and the message with one
 * space between them.
 */
package quic;

public final class QuicException extends Exception {
    public final ErrorCode errorCode;

    public QuicException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        if (errorCode != ErrorCode.NO_ERROR) {
            toString();
        }
    }

    @Override
    public final String toString() {
        return errorCode.toString() + " " + getMessage();
    }
}
