package unixfs;

import com.google.protobuf.Internal;

/**
 * Accepts the numbers of DataType when Unixfs$Data is parsed.
 */
public final class DataTypeVerifier implements Internal.EnumVerifier {
    public static final DataTypeVerifier INSTANCE = new DataTypeVerifier();

    @Override
    public boolean isInRange(int number) {
        return DataType.forNumber(number) != null;
    }
}
