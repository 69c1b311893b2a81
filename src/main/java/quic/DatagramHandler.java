/*
 * Callback contract that receives each datagram with a time value, plus a close notification.
 */
package quic;

import java.nio.ByteBuffer;

public interface DatagramHandler {

    void onDatagram(long now, ByteBuffer datagram);

    void onClose();
}
