/*
 * Turns the outcome of an identify request into the caller's PeerInfo future. Used as the
 * whenComplete callback on the raw reply: a failed reply fails the result, and a received message
 * is checked against the connection's remote peer id before the result completes.
 */
package identify;

import identify.pb.IdentifyOuterClass$Identify;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import app.elnedor.Multihash;

import quic.QuicConnection;

import app.util.PeerInfo;

public final class IdentifyCompletion implements BiConsumer {
    public final CompletableFuture future;
    public final Multihash self;
    public final QuicConnection connection;

    public IdentifyCompletion(CompletableFuture future, Multihash self, QuicConnection connection) {
        this.future = future;
        this.self = self;
        this.connection = connection;
    }

    @Override
    public void accept(Object x, Object y) {

        IdentifyOuterClass$Identify message = (IdentifyOuterClass$Identify) x;
        Throwable error = (Throwable) y;
        if(error != null){
            this.future.completeExceptionally(error);
        } else{

            try{
                // Any failure from parseIdentify, such as a public key that does not match the
                // remote peer id, completes the result exceptionally instead of escaping the
                // callback.
                PeerInfo peerInfo = IdentifyProtocol.parseIdentify(self, message, connection.remotePeerId());
                this.future.complete(peerInfo);
            }catch(Throwable e){
                this.future.completeExceptionally(e);
            }
        }
    }
}
