package dag;

import core.Cid;
import merkledag.pb.Merkledag$PBNode;
import support.Request;
import transport.Resolver;

/**
 * Reads dag-pb nodes.
 */
public final class DagBuilder {

    /**
     * The node stored under the cid, or null when its block is not found.
     */
    public static Merkledag$PBNode buildDag(Resolver resolver, Request request, Cid cid)
            throws Exception {
        byte[] block = resolver.getBlock(request, cid);
        return block == null ? null : Merkledag$PBNode.parseFrom(block);
    }
}
