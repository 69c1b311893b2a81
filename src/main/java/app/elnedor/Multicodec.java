/*
 * Maps codec numbers to constants; fromCode scans the values in order and throws for any number
 * not listed.
 */
package app.elnedor;

/**
 * Content codec codes of a CID.
 */
public enum Multicodec {
    RAW(0x55),
    DAG_PB(0x70),
    DAG_CBOR(0x71),
    LIBP2P_KEY(0x72);

    public final int code;

    Multicodec(int code) {
        this.code = code;
    }

    public static Multicodec fromCode(int code) {
        for (Multicodec codec : values()) {
            if (codec.code == code) {
                return codec;
            }
        }
        throw new IllegalArgumentException("unknown codec " + code);
    }
}
