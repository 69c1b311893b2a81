package app.elnedor;

/**
 * Multihash function codes. size is the digest length in bytes; -1 means any length (identity).
 */
public enum HashType {
    IDENTITY(0x00, -1),
    SHA2_256(0x12, 32);

    public final int code;
    public final int size;

    HashType(int code, int size) {
        this.code = code;
        this.size = size;
    }

    public static HashType fromCode(int code) {
        for (HashType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown hash type " + code);
    }
}
