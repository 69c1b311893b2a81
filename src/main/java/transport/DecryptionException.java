/*
 * Checked exception that carries only a message and no cause.
 */
package transport;

public class DecryptionException extends Exception {
    public DecryptionException(String message) {
        super(message);
    }
}
