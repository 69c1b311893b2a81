package core;

/**
 * A directory node: its cid and its size (the node's bytes plus the sizes its links carry).
 */
public final class Directory {
    public final long size;
    public final Cid cid;

    public Directory(long size, Cid cid) {
        this.size = size;
        this.cid = cid;
    }
}
