package quic;

import java.util.List;
import java.util.function.Consumer;

public final record FrameDispatcher(List<Consumer> handlers) implements Consumer {

    @Override
    public void accept(Object o) {
        QuicPayload packet = (QuicPayload) o;
        // Handlers and frames are paired by index; more handlers than frames throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < handlers.size(); i++) {
            // the i-th handler receives the i-th frame, unless it is the NO_RESEND placeholder
            if (handlers.get(i) != PacketConstants.NO_RESEND)
                handlers.get(i).accept(packet.getFrames()[i]);
        }
    }
}
