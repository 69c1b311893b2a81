package security;

import java.util.function.Function;

import assembly.ReassemblyState;
import quic.CryptoFrameHandler;
import quic.ConnectionCallbacks;
import quic.ProtocolCallbacks;

/**
 * Mode 1: the stream handler of a client connection, reading each stream into messages for the
 * connection's callbacks (its ProtocolCallbacks, which hear tokens and messages).
 */
public final class CallbackAdapter implements Function {
    public final ConnectionCallbacks callbacks;
    public final int mode;

    public CallbackAdapter(ConnectionCallbacks callbacks, int mode) {
        this.callbacks = callbacks;
        this.mode = mode;
    }

    @Override
    public Object apply(Object stream) {
        switch (mode) {
            default:
                return new CryptoFrameHandler(callbacks,
                        new ReassemblyState((ProtocolCallbacks) callbacks));
        }
    }
}
