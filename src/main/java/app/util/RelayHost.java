/*
 * Exposes a host's own peer id, signed record and identify message alongside its known peers, peer
 * store, response object and network state, for code that needs read access to the host.
 */
package app.util;

import host.NetworkInfo;
import host.PeerStore;
import host.Response;

import identify.pb.IdentifyOuterClass$Identify;

import app.elnedor.Multihash;

import java.util.HashSet;

public interface RelayHost {
    Multihash getPeerId();

    HashSet getPeers();

    Response getResponse();

    PeerStore getPeerStore();

    NetworkInfo getNetworkInfo();

    Identity getRecord();

    IdentifyOuterClass$Identify getIdentify();

}
