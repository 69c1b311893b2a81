/*
 * Callbacks a stream protocol handler implements: negotiating the protocol, then receiving
 * messages, close and reset.
 */
package app.util;

import java.io.IOException;

import quic.Stream;

public interface ProtocolHandler {
    void onMessage(Stream stream, byte[] data) throws Exception;

    void onClose(Stream stream);

    void onReset(Stream stream);

    void negotiate(Stream stream) throws IOException;
}
