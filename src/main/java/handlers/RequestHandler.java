package handlers;

import java.util.function.Function;

import app.files.FileStore;
import core.Cid;
import support.Request;

/**
 * Answers a request by mode; 13 answers a block request (the cid's bytes) with the block's bytes
 * from the file store's node, or with no bytes when the node lacks the block.
 */
public final class RequestHandler implements Function<byte[], byte[]> {
    public final int mode;

    public RequestHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public byte[] apply(byte[] request) {
        switch (mode) {
            default:
                try {
                    byte[] block = FileStore.instance.resolver.getBlock(new Request(),
                            Cid.fromBytes(request));
                    return block == null ? new byte[0] : block;
                } catch (Exception exception) {
                    throw new IllegalStateException(exception);
                }
        }
    }
}
