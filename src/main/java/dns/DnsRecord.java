package dns;

/**
 * One resource record of a DNS message: its type and its data (AddressData for A and AAAA, the
 * text for TXT, the raw bytes as a ByteString for any other type).
 */
public final class DnsRecord {
    public final int type;
    public final Object data;

    public DnsRecord(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
