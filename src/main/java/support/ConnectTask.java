package support;

import java.util.AbstractCollection;

import app.elnedor.Peer;
import quic.FlagFrame;
import quic.QuicConnector;
import transport.HolePunchHost;

/**
 * Dials the peer's addresses in turn from the host's own socket (so the peer sees the port it
 * punches towards) and stops at the first connection.
 */
public final class ConnectTask implements Runnable {
    public final HolePunchHost host;
    public final int kind;
    public final AbstractCollection peers;

    public ConnectTask(HolePunchHost host, int kind, AbstractCollection peers) {
        this.host = host;
        this.kind = kind;
        this.peers = peers;
    }

    @Override
    public void run() {
        for (Object peer : peers) {
            try {
                QuicConnector.connectWithSocket(host, (Peer) peer, new FlagFrame(false),
                        host.config.credentials, host.network(), host.endpoint.socket);
                return;
            } catch (Throwable failed) {
                // the next address is tried
            }
        }
    }
}
