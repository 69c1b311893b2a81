/*
 * Holds the standard DNS port 53; the class cannot be instantiated.
 */
package dns;

public final class DnsClient {
    public static final int PORT = 53;

    private DnsClient() {
    }
}
