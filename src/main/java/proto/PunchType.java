/*
 * Lists the two punch message types with their wire numbers. forNumber scans the values and
 * returns null for an unknown number, and VERIFIER accepts only 100 and 300.
 */
package proto;

import com.google.protobuf.Internal;

/**
 * The type of a hole punching (dcutr) message.
 */
public enum PunchType implements Internal.EnumLite {
    CONNECT(100),
    SYNC(300);

    public static final Internal.EnumVerifier VERIFIER = number -> forNumber(number) != null;

    public final int number;

    PunchType(int number) {
        this.number = number;
    }

    public static PunchType forNumber(int number) {
        for (PunchType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
