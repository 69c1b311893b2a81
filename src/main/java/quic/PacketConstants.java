/*
 * Shared constants: two error codes built from numeric values, and an empty frame array.
 */
package quic;

import errors.ErrorCode;

public interface PacketConstants {
    ErrorCode LEVEL_NINE = new ErrorCode(9);
    ErrorCode NO_RESEND = new ErrorCode(10);

    /**
     * An empty frame array.
     */
    CryptoFrame[] NO_FRAMES = new CryptoFrame[0];
}
