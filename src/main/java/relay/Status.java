/*
 * Maps circuit relay status numbers on the wire to constants for protobuf.
 */
package relay;

import com.google.protobuf.Internal;

/**
 * The status of a circuit relay v2 message.
 */
public enum Status implements Internal.EnumLite {
    UNUSED(0),
    OK(100),
    RESERVATION_REFUSED(200),
    RESOURCE_LIMIT_EXCEEDED(201),
    PERMISSION_DENIED(202),
    CONNECTION_FAILED(203),
    NO_RESERVATION(204),
    MALFORMED_MESSAGE(400),
    UNEXPECTED_MESSAGE(401);

    public static final Internal.EnumVerifier VERIFIER = number -> forNumber(number) != null;

    /**
     * This is the wire number, not the ordinal: OK is 100.
     */
    public final int number;

    Status(int number) {
        this.number = number;
    }

    /**
     * A linear search over values(); an unknown number gives null, which makes VERIFIER reject it.
     */
    public static Status forNumber(int number) {
        for (Status status : values()) {
            if (status.number == number) {
                return status;
            }
        }
        return null;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
