package dns;

import java.net.InetAddress;

/**
 * The data of an A or AAAA record.
 */
public record AddressData(InetAddress address) {
}
