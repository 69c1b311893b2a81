package functions;

import java.util.function.Function;

import quic.QuicVersion;

/**
 * Mode 28 maps a QUIC version (or its number) to the Integer number.
 */
public final class MappingFunction implements Function {
    public final int mode;

    public MappingFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        switch (mode) {
            default:
                return value instanceof QuicVersion ? ((QuicVersion) value).number : ((Number) value).intValue();
        }
    }
}
