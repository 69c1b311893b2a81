package codec;

/**
 * The frame decoders' name for transport.InvalidPacketException.
 */
public class InvalidPacketException extends transport.InvalidPacketException {
    public InvalidPacketException(String message) {
        super(message);
    }
}
