package transport;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.SocketException;

import app.elnedor.Multihash;
import security.Credentials;

/**
 * What a node's host is built from: its identity (key pair, certificate, peer id), its blocks and
 * its documents.
 */
public final class HostConfig {
    public final Credentials credentials;
    public final Multihash peerId;
    public final Object blockstore;
    public final Object documents;

    public HostConfig(Credentials credentials, Object blockstore, Object documents) {
        this.credentials = credentials;
        this.peerId = credentials.peerId;
        this.blockstore = blockstore;
        this.documents = documents;
    }

    /**
     * A UDP socket on the port, or on any free port when that one is taken.
     */
    public static DatagramSocket createSocket(int port) {
        try {
            try {
                return new DatagramSocket(port);
            } catch (BindException busy) {
                return new DatagramSocket(0);
            }
        } catch (SocketException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
