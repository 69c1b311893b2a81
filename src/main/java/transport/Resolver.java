package transport;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import app.util.Cancellable;
import core.Cid;
import data.Blockstore;
import settings.Options;

/**
 * Resolves blocks by cid for the node: from its blockstore, where the node also writes them.
 */
public final class Resolver {
    public final Blockstore blockstore;
    public final HostConfig config;
    public final Options options;

    public Resolver(Blockstore blockstore, HostConfig config, Options options) {
        this.blockstore = blockstore;
        this.config = config;
        this.options = options;
    }

    /**
     * The block's bytes, or null when no store holds it.
     */
    public byte[] getBlock(Cancellable cancellable, Cid cid) throws IOException {
        if (cancellable.isCancelled()) {
            throw new CancellationException();
        }
        return blockstore.get(cid);
    }
}
