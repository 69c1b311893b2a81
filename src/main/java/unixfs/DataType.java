/*
 * Numbers the Unixfs node types 0 to 5 for protobuf; forNumber scans every value and returns null
 * for a number with no type, e.g. 6.
 */
package unixfs;

import com.google.protobuf.Internal;

/**
 * The type of a Unixfs$Data node.
 */
public enum DataType implements Internal.EnumLite {
    Raw(0),
    Directory(1),
    File(2),
    Metadata(3),
    Symlink(4),
    HAMTShard(5);

    public final int number;

    DataType(int number) {
        this.number = number;
    }

    public static DataType forNumber(int number) {
        for (DataType type : values()) {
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
