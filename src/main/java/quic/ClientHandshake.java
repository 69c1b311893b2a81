/*
 * Adapts the agent15 TLS client engine to the tls.TlsEngine type; the messages it produces go to
 * the given sender, and its status events go to the status handler.
 */
package quic;

import java.io.IOException;

import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsClientEngineImpl;

/**
 * The client's TLS engine; start sends the ClientHello.
 */
public final class ClientHandshake extends TlsClientEngineImpl implements tls.TlsEngine {

    public ClientHandshake(ClientMessageSender sender, TlsStatusEventHandler statusHandler) {
        super(sender, statusHandler);
    }

    public void start() throws IOException {
        startHandshake();
    }
}
