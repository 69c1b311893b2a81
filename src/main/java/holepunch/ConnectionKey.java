/*
 * Record grouping a supplier, peer, socket and flag frame as one value.
 */
package holepunch;

import java.net.DatagramSocket;
import java.util.function.Supplier;

import app.elnedor.Peer;

import quic.FlagFrame;

public record ConnectionKey(Supplier supplier, Peer peer, DatagramSocket socket, FlagFrame channel) {
}
