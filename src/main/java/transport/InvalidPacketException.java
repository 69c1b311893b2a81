/*
 * Checked exception with only a message; callers must catch it or declare it.
 */
package transport;

public class InvalidPacketException extends Exception {
    public InvalidPacketException(String message) {
        super(message);
    }
}
