/*
 * Builds, requests and checks identify records. buildIdentifyMessage fills a message with a public
 * key, default protocol and agent versions, listen addresses and protocol names. requestIdentify
 * opens a stream, asks for "/ipfs/id/1.0.0", and hands the raw reply to IdentifyCompletion.
 * parseIdentify converts the reply into a PeerInfo and rejects a record whose key does not match
 * the expected peer id.
 */
package identify;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageBuilder;

import crypto.pb.Crypto$PublicKey;

import identify.pb.IdentifyOuterClass$Identify;

import java.util.AbstractCollection;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import keys.KeyUtil;

import app.elnedor.Peer;
import elnedor.PeerCollection;
import app.elnedor.Multihash;

import app.util.PeerInfo;
import app.util.ProtoUtil;

import quic.QuicConnection;
import quic.ProtocolCallbacks;

public interface IdentifyProtocol {
    static IdentifyOuterClass$Identify buildIdentifyMessage(Crypto$PublicKey publicKey, Set<String> protocols, PeerCollection addresses){
        MessageBuilder builder = IdentifyOuterClass$Identify.newBuilder();
        // Each direct write to builder.message is preceded by copyOnWriteMessage; new setters here
        // should keep that pairing.
        builder.copyOnWriteMessage();
        IdentifyOuterClass$Identify.setDefaultProtocolVersion((IdentifyOuterClass$Identify) builder.message);
        ByteString identifyPublicKey = ByteString.copyFrom(publicKey.toByteArray());
        builder.copyOnWriteMessage();
        IdentifyOuterClass$Identify.setPublicKeyOf((IdentifyOuterClass$Identify) builder.message, identifyPublicKey);
        builder.copyOnWriteMessage();
        IdentifyOuterClass$Identify.setDefaultAgentVersion((IdentifyOuterClass$Identify) builder.message);
        if(!addresses.isEmpty()){
            for(Peer addr: addresses){
                ByteString listenAddr = ByteString.copyFrom(addr.bytes);
                builder.copyOnWriteMessage();
                IdentifyOuterClass$Identify.addListenAddrsOf((IdentifyOuterClass$Identify) builder.message, listenAddr);
            }
        }
        // Protocol names are added in the set's iteration order.
        for(String protocol:protocols){
            builder.copyOnWriteMessage();
            IdentifyOuterClass$Identify.addProtocolsOf((IdentifyOuterClass$Identify) builder.message, protocol);
        }
       return (IdentifyOuterClass$Identify) builder.build();
    }

    static CompletableFuture<PeerInfo> requestIdentify(Multihash self, QuicConnection connection) {
        CompletableFuture<PeerInfo> result = new CompletableFuture<>();
        CompletableFuture<IdentifyOuterClass$Identify> reply = new CompletableFuture<>();
        try {
            // If creating the stream or sending the request throws, the failure goes into reply
            // rather than out of this method, so callers always get a future back.
            var stream = ProtocolCallbacks.createStream(connection, new IdentifyStreamHandler(reply));
            // Sends the multistream header, then the identify protocol id; IdentifyStreamHandler
            // completes reply when the answer or an error arrives.
            stream.request(1, ProtoUtil.writeStrings("/multistream/1.0.0", "/ipfs/id/1.0.0"));
        } catch (Throwable throwable) {
            reply.completeExceptionally(throwable);
        }
        // Attached after the try, so the completion runs even when reply has already failed.
        reply.whenComplete(new IdentifyCompletion(result, self, connection));
        return result;
    }

    static PeerInfo parseIdentify(Multihash me, IdentifyOuterClass$Identify response, Multihash expectedPeerId) throws Exception {

        String agent = response.getAgentVersion();

        // The sender's peer id is derived from the public key carried in the reply, so a record
        // holding another node's key fails this comparison.
        Multihash other = KeyUtil.toPeerId(KeyUtil.unmarshalPublicKey(response.getPublicKey().toByteArray()));
        if(!other.equals(expectedPeerId)){
            throw new Exception("PeerId is not what is expected");
        }

        // The observed address is built with this node's id, me, while the listen addresses below
        // are built with the remote id.
        Peer observed = Peer.create(me, response.getObservedAddr().toByteArray());

        // Sized to the protocol count so toArray fills this array rather than allocating a new
        // one.
        String[] protocols = new String[ response.getProtocolsCount()];
        response.getProtocolsList().toArray(protocols);

        AbstractCollection<Peer> listenAddrs = Peer.createAll(other, response.getListenAddrsList());
        Peer[] peers = new Peer[listenAddrs.size()];
        listenAddrs.toArray(peers );
        return new PeerInfo(other,agent, peers, protocols, observed);


    }
}
