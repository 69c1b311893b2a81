package app.elnedor;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The network that names are resolved on: an Android network, or the default one when null.
 */
public final class Network {
    public final android.net.Network network;

    public Network(android.net.Network network) {
        this.network = network;
    }

    public InetAddress[] getAllByName(String host) throws UnknownHostException {
        if (network != null) {
            return network.getAllByName(host);
        }
        return InetAddress.getAllByName(host);
    }
}
