/*
 * Requesting-side callbacks for an identify stream, moving the outcome into the given future. The
 * future completes with the first parsed identify message, or exceptionally on a stream error or a
 * close before any message. onProtocol rejects negotiation tokens other than the multistream and
 * identify ids.
 */
package identify;

import com.google.protobuf.InvalidProtocolBufferException;

import identify.pb.IdentifyOuterClass$Identify;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import quic.AbstractStream;
import quic.ProtocolCallbacks;

public record IdentifyStreamHandler(CompletableFuture future) implements ProtocolCallbacks {

    @Override
    public void onError(Throwable error) {
        future.completeExceptionally(error);
    }

    @Override
    public void onReset(AbstractStream stream) {
        return;
    }

    @Override
    public void onMessage(AbstractStream stream, byte[] data) throws InvalidProtocolBufferException {
        IdentifyOuterClass$Identify identify = IdentifyOuterClass$Identify.parseFrom(data);
        // A later message cannot change the result, since the future completes only once; a parse
        // failure throws before completing it.
        future.complete(identify);
    }

    @Override
    public void onClose(AbstractStream stream) {
        if(!future.isDone()){
            future.completeExceptionally(new Throwable("stream terminated"));
        }
    }

    @Override
    public void onProtocol(AbstractStream stream, String token) throws Exception {
        // Both tokens are accepted because the request names the multistream header and the
        // identify protocol in turn.
        List<String> supportedTokens = Arrays.asList("/multistream/1.0.0", "/ipfs/id/1.0.0");
        if(!supportedTokens.contains(token)){
            throw new Exception("Token "+token+" not supported");
        }

    }



}
