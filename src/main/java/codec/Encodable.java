/*
 * Types implementing it produce their own byte form through encode.
 */
package codec;

public interface Encodable {
    byte[] encode();
}
