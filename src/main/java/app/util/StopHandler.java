/*
 * Stream handler whose mode picks one of two roles. Mode 0 only performs multistream negotiation
 * and refuses messages. Any other mode announces the circuit relay stop protocol, then answers
 * each stop message with a status reply: OK when it names a peer, MALFORMED_MESSAGE otherwise. On
 * OK the peer id is stored on the stream and its protocol attribute is dropped before the reply is
 * written.
 */
package app.util;

import circuit.pb.Circuit$StopMessage;

import com.google.protobuf.MessageBuilder;

import app.elnedor.Multihash;

import quic.Stream;

import relay.Status;

import transport.HolePunchHost;

import java.util.Objects;

public final class StopHandler implements ProtocolHandler {


    public final int mode;

    public StopHandler(int mode) {
        this.mode = mode;
    }


    @Override
    public void onMessage(Stream stream, byte[] data) throws Exception {
        switch (mode) {
            case 0:
                // In this mode negotiation is the whole job, so any message reaching it is an
                // error.
                throw new Exception("should not be invoked");
            default:
                Circuit$StopMessage request = Circuit$StopMessage.parseFrom(data);
                if (request.hasPeer()) {
                    // The peer id is rebuilt as a Multihash from the raw id bytes in the request.
                    Multihash peerId = new Multihash(request.getPeer().getId().toByteArray());
                    MessageBuilder builder = Circuit$StopMessage.newBuilder();

                    // Each direct change to builder.message is preceded by copyOnWriteMessage, so
                    // the builder owns a private mutable copy before it is set.
                    builder.copyOnWriteMessage();
                    Circuit$StopMessage.setTypeStatus((Circuit$StopMessage) builder.message);

                    Status status = Status.OK;
                    builder.copyOnWriteMessage();
                    Circuit$StopMessage.setStatus((Circuit$StopMessage) builder.message, status);
                    // Later handlers on this stream read the relayed peer from the PEER attribute.
                    stream.attributes.put("PEER", peerId);
                    // the stream now carries the relayed peer, which chooses its own protocol
                    stream.attributes.remove(HolePunchHost.PROTOCOL);

                    stream.write(
                            ProtoUtil.writeDelimited(builder.build()), false);
                } else {
                    // A request without a peer still gets a status reply rather than silence.
                    MessageBuilder builder = Circuit$StopMessage.newBuilder();
                    builder.copyOnWriteMessage();
                    Circuit$StopMessage.setTypeStatus((Circuit$StopMessage) builder.message);

                    Status status = Status.MALFORMED_MESSAGE;
                    builder.copyOnWriteMessage();
                    Circuit$StopMessage.setStatus((Circuit$StopMessage) builder.message, status);

                    stream.write(
                            ProtoUtil.writeDelimited(builder.build()), false);
                }
        }
    }

    @Override
    public void onClose(Stream stream) {
        switch (mode) {
            case 0:
                Objects.toString(stream.connection.getPeerId());
                break;
            default:
                Objects.toString(stream.connection.getPeerId());
        }
    }

    @Override
    public void onReset(Stream stream) {
        switch (mode) {
            case 0:
                Objects.toString(stream.connection.getPeerId());
                break;
            default:
                Objects.toString(stream.connection.getPeerId());
        }
    }

    @Override
    public void negotiate(Stream stream) {
        switch (mode) {
            case 0:
                // Stream id parity picks the side: an even id such as 4 writes nothing, while an
                // odd id such as 5 writes the multistream header.
                boolean initiator = stream.streamId % 2 == 0;
                if (initiator) {
                    // nothing
                } else {
                    stream.write(
                            ProtoUtil.writeStrings("/multistream/1.0.0"), false);
                }
                break;
            default:
                // Every non-zero mode announces the stop protocol as soon as negotiation starts,
                // whatever the stream id.
                stream.write(
                        ProtoUtil.writeStrings("/libp2p/circuit/relay/0.2.0/stop"), false);
        }
    }
}
