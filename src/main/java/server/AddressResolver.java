package server;

import java.util.function.Function;

import assembly.ReassemblyState;
import quic.CryptoFrameHandler;
import quic.ProtocolCallbacks;

/**
 * Makes the stream handlers of an endpoint's server connections: every stream a peer opens is read
 * into messages for the callbacks.
 */
public final class AddressResolver implements Function {
    public final ProtocolCallbacks callbacks;

    public AddressResolver(ProtocolCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Object apply(Object stream) {
        return new CryptoFrameHandler(callbacks, new ReassemblyState(callbacks));
    }
}
