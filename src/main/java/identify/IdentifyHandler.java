/*
 * Drives one identify stream, with kind choosing the role. Kind 0 writes this host's identify
 * record after the "/ipfs/id/1.0.0" header and expects nothing back. Any other kind sends only the
 * "/ipfs/id/push/1.0.0" header and then checks incoming identify messages against the connection's
 * remote peer id.
 */
package identify;

import identify.pb.IdentifyOuterClass$Identify;

import java.util.Objects;

import app.util.ProtoUtil;
import app.util.ProtocolHandler;
import app.util.RelayHost;

import quic.Stream;

public final class IdentifyHandler implements ProtocolHandler {
    public final int kind;
    public final RelayHost host;

    public IdentifyHandler(RelayHost host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onMessage(Stream stream, byte[] data) throws Exception {
        switch (kind){
            // Kind 0 only sends, so a message arriving on such a stream is treated as an error.
            case 0: throw new Exception("should not be invoked");
            default:{
                IdentifyOuterClass$Identify msg = IdentifyOuterClass$Identify.parseFrom(data);
                // Only the check matters here: parseIdentify throws when the message's key does
                // not hash to the remote peer id, and the returned PeerInfo is dropped.
                IdentifyProtocol.parseIdentify(host.getPeerId(), msg, stream.connection.remotePeerId());
            }
        }
    }



    @Override
    public void onClose(Stream stream) {
        switch(kind){
            case 0: {
                // Objects.toString tolerates a null peer id, while the default branch calls
                // toString directly and would throw on null.
                Objects.toString(stream.connection.remotePeerId());
                return;
            }
            default: stream.connection.remotePeerId().toString();
        }
    }



    @Override
    public void onReset(Stream stream) {
        switch(kind){
            case 0: {
                return;
            }
            default: stream.connection.remotePeerId().toString();
        }
    }

    @Override
    public void negotiate(Stream stream) {
        switch(kind){
            case 0: {
                stream.writeOutput(ProtoUtil.writeDelimitedWithStrings(host.getIdentify(), "/ipfs/id/1.0.0"), true);
                return;
            }
            default:  stream.writeOutput(ProtoUtil.writeStrings("/ipfs/id/push/1.0.0"), true);
        }
    }



}
