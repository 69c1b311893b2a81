/*
 * Tells whether an address is IPv4 by its Inet4Address type.
 */
package elnedor;

import java.net.Inet4Address;
import java.net.InetAddress;

public final class IpAddress {
    private IpAddress() {
    }

    public static boolean isIpv4(InetAddress address) {
        return address instanceof Inet4Address;
    }
}
