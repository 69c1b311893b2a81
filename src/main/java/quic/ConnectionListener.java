/*
 * Callbacks for connection success or failure, and for adding or removing connection IDs and
 * aliases.
 */
package quic;

public interface ConnectionListener {

    void onConnected(DatagramHandler connection, byte[] connectionId);

    void onFailed(DatagramHandler connection, byte[] connectionId);

    void addConnectionId(byte[] connectionId, byte[] alias);

    void removeConnectionId(byte[] connectionId);
}
