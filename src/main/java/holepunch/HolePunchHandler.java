/*
 * Runs the dcutr hole-punch exchange on one stream. negotiate writes the protocol id, sends a
 * CONNECT message holding the local peer bytes, and stores the send time under TIMER. onMessage
 * needs that TIMER and a PEER attribute, so negotiate must run first on the same stream. It checks
 * that the reply is CONNECT, measures the round trip, resolves the observed addresses for the
 * peer, answers with SYNC, waits half the round trip and then starts a background dial. host must
 * be a HolePunchHost, since both methods cast it.
 */
package holepunch;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageBuilder;

import support.ConnectTask;

import holepunch.pb.Holepunch$HolePunch;

import java.util.AbstractCollection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.elnedor.Peer;
import app.elnedor.Multihash;

import app.util.ProtoUtil;
import app.util.ProtocolHandler;
import app.util.ExtendedRelayHost;

import transport.HolePunchHost;

import quic.Stream;

import proto.PunchType;

public final class HolePunchHandler implements ProtocolHandler {
    public final ExtendedRelayHost host;

    public HolePunchHandler(ExtendedRelayHost host) {
        super();
        this.host = host;
    }

    @Override
    public void onMessage(Stream s, byte[] msg) throws Exception {

        // The peer must be stored on the stream under PEER; if not, this throws before anything is
        // parsed.
        Multihash receiver = (Multihash) s.getAttribute("PEER");
        Objects.requireNonNull(receiver);


        Objects.toString(receiver);

        Long start = (Long) s.getAttribute("TIMER");
        Objects.requireNonNull(start, "Timer not set on stream");

        // Round trip from sending CONNECT in negotiate to getting this reply.
        long rtt = System.currentTimeMillis() - start;
        Holepunch$HolePunch hp = Holepunch$HolePunch.parseFrom(msg);
        Objects.requireNonNull(hp);

        // Any other type aborts before SYNC is sent, so no dial starts.
        if (hp.getType() != PunchType.CONNECT) {
            throw new Exception("[A] send wrong message connect type, abort");
        }
        List<ByteString> obsAddrs = hp.getObsAddrsList();
        HolePunchHost holePunchHost = (HolePunchHost) host;
        AbstractCollection remote = Peer.resolveAddresses(receiver, obsAddrs,
                holePunchHost.network().get());


        // An empty result aborts as well, since there would be nothing to dial.
        if (remote.size() == 0) {
            throw new Exception("[A] send no observed addresses, abort");
        }

        // The SYNC reply carries only its type, no addresses.
        MessageBuilder builder = Holepunch$HolePunch.newBuilder();
        builder.copyOnWriteMessage();
        Holepunch$HolePunch.applyType((Holepunch$HolePunch) builder.message, PunchType.SYNC);
        s.write(ProtoUtil.writeDelimited(builder.build()), false);

        // Example: a 80 ms round trip delays the local dial by 40 ms after SYNC is written.
        Thread.sleep(rtt / 2);

        remote.toString();
        // Dialing runs on a new single-thread executor, so this method returns without waiting for
        // it. The executor is shut down at once, so its thread ends with the dial.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new ConnectTask(holePunchHost, 12, remote));
        executor.shutdown();
    }

    @Override
    public void onClose(Stream stream) {
        Objects.toString(stream.connection.remoteAddress());
    }

    @Override
    public void onReset(Stream stream) {
        Objects.toString(stream.connection.remoteAddress());
    }

    @Override
    public void negotiate(Stream s) {
        // The protocol id goes out before CONNECT on the same stream.
        s.write(ProtoUtil.writeStrings("/libp2p/dcutr"), false);
        Peer self = ((HolePunchHost) host).localPeer.get();
        MessageBuilder builder = Holepunch$HolePunch.newBuilder();
        builder.copyOnWriteMessage();
        Holepunch$HolePunch.applyType((Holepunch$HolePunch) builder.message, PunchType.CONNECT);
        Objects.toString(self);
        ByteString peer = ByteString.copyFrom(self.bytes);
        builder.copyOnWriteMessage();
        Holepunch$HolePunch.applyAddress(
                (Holepunch$HolePunch) builder.message, peer);
        Holepunch$HolePunch prepare = (Holepunch$HolePunch) builder.build();
        // TIMER is stored before the write, so a reply can never arrive before the start time
        // exists.
        Long now = System.currentTimeMillis();
        s.attributes.put("TIMER", now);
        s.write(ProtoUtil.writeDelimited(prepare), false);
    }

}
