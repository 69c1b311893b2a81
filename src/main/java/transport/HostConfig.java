package transport;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.SocketException;

import app.elnedor.Multihash;
import data.Blockstore;
import records.RecordStore;
import security.Credentials;

/**
 * What a node's host is made of: its identity, its blocks and its name records.
 */
public final class HostConfig {
    public final Multihash peerId;
    public final Credentials credentials;
    public final Blockstore blockstore;
    public final RecordStore documents;

    public HostConfig(Credentials credentials, Blockstore blockstore, RecordStore documents) {
        this.peerId = credentials.peerId;
        this.credentials = credentials;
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
            } catch (BindException exception) {
                return new DatagramSocket(0);
            }
        } catch (SocketException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
