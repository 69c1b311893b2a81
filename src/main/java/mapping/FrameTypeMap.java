package mapping;

/**
 * Maps the program's transport parameter numbers to their codepoints (RFC 9000, section 18.2).
 */
public interface FrameTypeMap {

    static int encode(int id) {
        switch (id) {
            case 15:
                return 0x20;
            case 16:
                return 0x0f;
            case 17:
                return 0x10;
            case 18:
                return 0x11;
            case 19:
                return 0x0e;
            default:
                return id - 1;
        }
    }
}
