/*
 * Turns a host's DNS TXT records into a set of peers, and turns text multiaddrs into peers with
 * binary addresses. resolveAddresses gets the records from queryTxt and hands each dnsaddr= value
 * to parse. Entries that still need resolution recurse into resolveAddresses with the same visited
 * set. queryTxt waits on a CompletableFuture that the callbacks of the Android DnsResolver
 * complete; those callbacks run on EXECUTOR.
 */
package resolver;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import android.net.DnsResolver;
import android.os.CancellationSignal;
import app.elnedor.Multihash;
import app.elnedor.Network;
import app.elnedor.Peer;
import app.elnedor.Protocol;
import app.util.Tasks;
import dns.DnsMessage;
import dns.DnsRecord;
import elnedor.PeerCollection;

/**
 * dnsaddr resolution: the TXT records of _dnsaddr.host hold "dnsaddr=" multiaddrs; nested
 * dnsaddr entries are resolved in turn, each host once.
 */
public final class Resolver {
    /**
     * The executor on which DnsResolver delivers its answer and error callbacks in queryTxt.
     */
    public static final ExecutorService EXECUTOR = Tasks.executor;

    private Resolver() {
    }

    /**
     * The caller owns visited and must pass a mutable set; each recursive call adds to that same
     * set. The result keeps the order in which records and nested results arrive.
     */
    public static Set<Peer> resolveAddresses(Network network, String host, HashSet<String> visited) throws Exception {
        final Set<Peer> peers = new LinkedHashSet<>();
        // A host already seen yields an empty set, so a cycle of dnsaddr entries ends instead of
        // recursing forever.
        if (!visited.add(host)) {
            return peers;
        }
        for (String record : queryTxt(network, "_dnsaddr." + host)) {
            if (!record.startsWith("dnsaddr=")) {
                continue;
            }
            // Records that parse returns null for, such as ones naming an unknown protocol or
            // lacking /p2p, are skipped silently.
            final Peer peer = parse(record.substring("dnsaddr=".length()));
            if (peer == null) {
                continue;
            }
            // Nested results are merged in place of the entry itself, so only peers that need no
            // further resolution reach the caller.
            if (peer.needsResolution()) {
                peers.addAll(resolveAddresses(network, peer.getDnsHost(), visited));
            } else {
                peers.add(peer);
            }
        }
        return peers;
    }

    /**
     * The preferred candidate, or null when there is none.
     */
    public static Peer selectPeer(PeerCollection candidates) {
        // Preference is just the collection's own order: the first element is taken.
        return candidates.isEmpty() ? null : candidates.first();
    }

    /**
     * A text multiaddr ending in /p2p/id; null for one that names a protocol not known here.
     */
    public static Peer parse(String address) throws Exception {
        final String[] parts = address.split("/");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            switch (parts[i]) {
                case "ip4" -> {
                    Protocol.writeCode(Protocol.IP4, out);
                    out.write(InetAddress.getByName(parts[i + 1]).getAddress());
                }
                case "ip6" -> {
                    Protocol.writeCode(Protocol.IP6, out);
                    out.write(InetAddress.getByName(parts[i + 1]).getAddress());
                }
                case "dns", "dns4", "dns6", "dnsaddr" -> {
                    Protocol.writeCode(parts[i].equals("dns") ? Protocol.DNS : parts[i].equals("dns4")
                            ? Protocol.DNS4 : parts[i].equals("dns6") ? Protocol.DNS6 : Protocol.DNSADDR, out);
                    Protocol.writeString(out, parts[i + 1]);
                }
                case "udp" -> {
                    Protocol.writeCode(Protocol.UDP, out);
                    Protocol.writePort(Integer.parseInt(parts[i + 1]), out);
                    // quic-v1 has no value. The extra i++ plus the loop's += 2 moves past it to
                    // the next protocol name.
                    if (i + 2 < parts.length && parts[i + 2].equals("quic-v1")) {
                        Protocol.writeCode(Protocol.QUIC_V1, out);
                        i++;
                    }
                }
                case "p2p" -> {
                    // Whatever follows /p2p/<id> is ignored. The bytes written so far become the
                    // peer's address.
                    return new Peer(Multihash.fromString(parts[i + 1]), out.toByteArray());
                }
                default -> {
                    return null;
                }
            }
        }
        // An address that never reaches a p2p component, or whose last name has no value after it,
        // yields null.
        return null;
    }

    private static Set<String> queryTxt(Network network, String name) throws Exception {
        final CompletableFuture<byte[]> answer = new CompletableFuture<>();
        // A null network is passed through to rawQuery, which then queries on the platform's
        // default network.
        DnsResolver.getInstance().rawQuery(network == null ? null : network.network, name,
                DnsResolver.CLASS_IN, DnsMessage.TYPE_TXT, DnsResolver.FLAG_EMPTY, EXECUTOR, new CancellationSignal(),
                new DnsResolver.Callback<byte[]>() {
                    @Override
                    public void onAnswer(byte[] bytes, int rcode) {
                        answer.complete(bytes);
                    }

                    @Override
                    public void onError(DnsResolver.DnsException error) {
                        answer.completeExceptionally(error);
                    }
                });
        final Set<String> records = new LinkedHashSet<>();
        // The wait lasts at most five seconds and then throws TimeoutException. A resolver error
        // surfaces as an ExecutionException. The rcode of an answer is not checked; the message is
        // parsed as it is.
        for (DnsRecord record : DnsMessage.parse(answer.get(5, TimeUnit.SECONDS)).answers) {
            // Only TXT answers are kept, and the LinkedHashSet drops duplicate strings while
            // keeping their order.
            if (record.type == DnsMessage.TYPE_TXT) {
                records.add((String) record.data);
            }
        }
        return records;
    }
}
