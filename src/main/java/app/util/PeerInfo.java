/*
 * Record-like holder of what is known about a peer: its id, agent string, listen addresses,
 * supported protocols and the address it observed. equals and hashCode work on a values array,
 * where the two arrays compare and hash by reference, since Arrays.equals and Arrays.hashCode do
 * not descend into nested arrays. toString does print the arrays' contents, through
 * Arrays.toString.
 */
package app.util;

import app.elnedor.Multihash;
import app.elnedor.Peer;

import records.RecordBase;

import java.util.Arrays;

public final class PeerInfo extends RecordBase {
    public final String agent;
    public final Peer[] addresses;
    public final Peer observed;
    public final String[] protocols;
    public final Multihash peerId; // peer multihash


    public PeerInfo(Multihash peerId, String agent, Peer[] addrs, String[] protocols, Peer observed) {
        this.peerId = peerId;
        this.agent = agent;
        this.addresses = addrs;
        this.protocols = protocols;
        this.observed = observed;
    }

    private Object[] values() {
        // Order here fixes the element order that equals and hashCode compare.
        return new Object[]{peerId, agent, addresses, protocols, observed};
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || PeerInfo.class != o.getClass()) return false;
        return Arrays.equals(values(), ((PeerInfo) o).values());
    }

    @Override
    public int hashCode() {
        return PeerInfo.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public String toString() {
        return "PeerInfo{ " +
                "peerId='" + peerId + '\'' +
                ", agent='" + agent + '\'' +
                ", addresses=" + Arrays.toString(addresses) +
                ", protocols=" + Arrays.toString(protocols) +
                ", observed=" + observed +
                '}';
    }
}
