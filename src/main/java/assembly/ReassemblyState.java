package assembly;

import java.nio.charset.StandardCharsets;

import quic.Stream;
import quic.ProtocolCallbacks;
import transport.HolePunchHost;

/**
 * The message being put together on a stream; until the stream's protocol is chosen, a whole
 * message ending in a newline is a multistream token, any other goes to onMessage.
 */
public final class ReassemblyState {
    public final ProtocolCallbacks callbacks;
    public Object buffer;
    public int position;
    public boolean closed;

    public ReassemblyState(ProtocolCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int bufferLength() {
        return buffer == null ? 0 : ((byte[]) buffer).length;
    }

    public void deliver(Stream stream, byte[] message) throws Exception {
        if (stream.getAttribute(HolePunchHost.PROTOCOL) == null
                && message.length > 0 && message[message.length - 1] == '\n') {
            callbacks.onProtocol(stream, new String(message, 0, message.length - 1, StandardCharsets.UTF_8));
        } else {
            callbacks.onMessage(stream, message);
        }
    }
}
