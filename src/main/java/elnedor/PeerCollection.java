package elnedor;

import java.util.TreeSet;

import app.elnedor.Peer;

/**
 * Candidate addresses of a peer, ordered by the priority of their first component (then bytes),
 * so the first is the preferred one.
 */
public final class PeerCollection extends TreeSet<Peer> {

    public PeerCollection() {
        super((a, b) -> {
            final int byTransport = Integer.compare(a.getTransport().priority, b.getTransport().priority);
            return byTransport != 0 ? byTransport : java.util.Arrays.compare(a.bytes, b.bytes);
        });
    }
}
