package androidx.activity;

import androidx.recyclerview.selection.EventBackstop;
import androidx.recyclerview.selection.GestureSelectionHelper;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.net.DatagramPacket;

import quic.ReceiverLoop;

/**
 * Runnables merged by mode: 7 starts the selection's gesture helper, 8 tells the selection's
 * backstop of a long press, 13 refreshes a carousel's keylines, 18 is the receive loop of a
 * ReceiverLoop (each datagram goes to its packet handler, a receive failure to its error handler;
 * the loop ends when stopped or the socket is closed).
 */
public final class RunnableByMode implements Runnable {
    public final int mode;
    public final Object target;

    public RunnableByMode(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7:
                ((GestureSelectionHelper) target).start();
                break;
            case 8:
                ((EventBackstop) target).onLongPress();
                break;
            case 13:
                ((CarouselLayoutManager) target).refreshKeylineState();
                break;
            case 18: {
                final ReceiverLoop loop = (ReceiverLoop) target;
                while (!loop.stopped && !loop.socket.isClosed()) {
                    final DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                    try {
                        loop.socket.receive(packet);
                    } catch (Exception e) {
                        if (!loop.stopped && !loop.socket.isClosed()) {
                            loop.errorHandler.accept(e);
                        }
                        continue;
                    }
                    loop.packetHandler.accept(packet);
                }
                break;
            }
            default:
                throw new IllegalStateException("mode " + mode);
        }
    }
}
