package quic;

import java.util.function.UnaryOperator;

/**
 * Mode 1 moves the TLS progress to HasHandshakeKeys, mode 2 from HasHandshakeKeys to HasAppKeys;
 * any other move leaves the state as it is.
 */
public final class HandshakeStateUpdater implements UnaryOperator<ConnectionState> {
    public final int mode;

    public HandshakeStateUpdater(int mode) {
        this.mode = mode;
    }

    @Override
    public ConnectionState apply(ConnectionState state) {
        switch (mode) {
            case 1:
                return state.ordinal() < ConnectionState.HasHandshakeKeys.ordinal()
                        ? ConnectionState.HasHandshakeKeys : state;
            default:
                return state == ConnectionState.HasHandshakeKeys ? ConnectionState.HasAppKeys : state;
        }
    }
}
