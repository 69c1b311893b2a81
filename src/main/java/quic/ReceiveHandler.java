package quic;

import java.net.DatagramPacket;
import java.util.function.Consumer;

/**
 * Consumer that hands received datagrams to a QuicEndpoint (mode 0)
 * or received frames to a Stream (any other mode).
 */

//used for incoming/received packets
public final class ReceiveHandler implements Consumer
{
    /**
     * Not final: accept() reads mode on every call, so changing it changes how the next input is
     * cast.
     */
    public int mode;
    public final Object target;

    public ReceiveHandler(int mode, Object target) {
        this.mode=mode;
        this.target=target;
    }

    public ReceiveHandler(QuicEndpoint dispatcher) {  this(0,dispatcher); }

    public ReceiveHandler(Stream stream) {
        this(1,stream);
    }


    @Override
    public void accept(Object input) {
        // Mode 0 needs a DatagramPacket input and a QuicEndpoint target; any other mode needs a
        // CryptoFrame and a Stream, or the casts throw ClassCastException.
        switch(mode) {
            case 0: {
                DatagramPacket packet=(DatagramPacket)input;
                try {
                    // This includes a BufferUnderflowException from a too-short short-header
                    // datagram.
                    QuicEndpoint.receivePacket(
                            (QuicEndpoint)target,
                            System.currentTimeMillis(),
                            packet);
                } catch (Throwable th) {
                    // a failing datagram is dropped
                }
                break;
            }
            default: {
                CryptoFrame frame = (CryptoFrame) input;
                Stream stream=(Stream)target;
                // Frames arriving after the stream is closed are dropped without being passed on.
                if (!stream.closed.get()) {
                    stream.queue.push(frame, this);
                    frame.toString();
                }
            }
        }
    }
}
