package quic;

public interface ConnectionListener {

    void onConnected(DatagramHandler connection, byte[] connectionId);

    void onFailed(DatagramHandler connection, byte[] token);

    void installKeys(byte[] dstConnId, byte[] srcConnId);

    void removeKeys(byte[] dstConnId);
}
