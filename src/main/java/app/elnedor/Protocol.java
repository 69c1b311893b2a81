/*
 * Describes multiaddress component types and reads or re-encodes their binary form, in which each
 * component is a varint code followed by a value whose layout depends on the type. fromCode maps a
 * wire code to one of the shared constants, readValue and skipValue consume one value after its
 * code has been read, and the write methods produce the same layouts. readUntil and
 * encodeUntilPeer walk a whole address with these pieces and turn any exception into null or an
 * empty array.
 */
package app.elnedor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.protobuf.CodedInputStream;

import util.ByteUtils;
import records.RecordBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public final class Protocol extends RecordBase
        implements Comparable<Protocol> {

    /**
     * Each constant gives its wire code, value size in bits (-1 means a varint length precedes the
     * value, 0 means the component has no value) and a priority used only by compareTo.
     */
    public final static Protocol DNS =
            new Protocol(0x0035, -1, 4, "dns");
    public final static Protocol IP4 =
            new Protocol(0x0004, 32, 2, "ip4");
    public final static Protocol IP6 =
            new Protocol(0x0029, 128, 1, "ip6");
    public final static Protocol DNS4 =
            new Protocol(0x0036, -1, 5, "dns4");
    public final static Protocol DNS6 =
            new Protocol(0x0037, -1, 3, "dns6");
    public final static Protocol DNSADDR =
            new Protocol(0x0038, -1, 6, "dnsaddr");
    public final static Protocol UDP =
            new Protocol(0x0111, 16, 7, "udp");
    public final static Protocol P2P =
            new Protocol(0x01A5, -1, 8, "p2p");
    public final static Protocol P2P_CIRCUIT = new Protocol(0x0122, 0, 9, "p2p-circuit");
    public final static Protocol QUIC_V1 = new Protocol(0x01CD, 0, 10, "quic-v1");

    public final int code;
    public final int size;
    public final String name;
    public final int priority;

    public Protocol(int code, int size, int priority, String name) {
        this.code = code;
        this.size = size;
        this.name = name;
        this.priority = priority;
    }

    public static void writeCode(@NonNull Protocol protocol,
                                 @NonNull ByteArrayOutputStream output)
            throws IOException {
        int n = protocol.code;

        // The buffer holds exactly the varint length: code 0x01A5 (421) has 9 significant bits, so
        // (38 - 23) / 7 = 2 bytes, which writeVarint fills with 0xA5 0x03.
        byte[] buffer = new byte[(38 - Integer.numberOfLeadingZeros(n)) / 7];
        writeVarint(n, buffer);
        output.write(buffer);

    }

    @SuppressWarnings("unchecked")
    public static <T> T readUntil(CodedInputStream stream, Set<Protocol> protocols) {
        try {
            while (!stream.isAtEnd()) {

                Protocol protocol = fromCode(stream.readRawVarint32());
                if (protocol == null) {
                    return null;
                }

                // Value-less types must be passed over here, since readValue would throw for them
                // and skipValue has nothing to consume.
                if (protocol.size == 0) {
                    continue;
                }

                if (protocols.contains(protocol)) {
                    return (T) Objects.requireNonNull(protocol.readValue(stream));
                }

                protocol.skipValue(stream);
            }
        } catch (Throwable e) {
            // ignore all exception and return null
        }
        return null;
    }

    public static Protocol fromCode(int code) {
        return switch (code) {
            case 0x0035 -> DNS;
            case 0x0004 -> IP4;
            case 0x0029 -> IP6;
            case 0x0036 -> DNS4;
            case 0x0037 -> DNS6;
            case 0x0038 -> DNSADDR;
            case 0x0111 -> UDP;
            case 0x01A5 -> P2P;
            case 0x0122 -> P2P_CIRCUIT;
            case 0x01CD -> QUIC_V1;
            default -> null;
        };
    }


    // Re-encodes the address up to the given peer id; empty when it does not
    // start with an ip/dns part or contains neither udp nor dnsaddr
    @NonNull
    public static byte[] encodeUntilPeer(CodedInputStream stream, Multihash multihash) {
        byte[] bytes = ByteUtils.EMPTY;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        boolean valid = true;
        boolean udp = false;
        boolean dns = false;
        try {
            while (!stream.isAtEnd()) {

                Protocol protocol = fromCode(stream.readRawVarint32());
                if (protocol == null) {
                    return bytes;
                }

                // Only the first component is checked: it must be ip4, ip6 or a dns type,
                // otherwise the empty array is returned; of the dns types only dnsaddr sets the
                // dns flag.
                if (valid) {
                    if (protocol == DNSADDR) {
                        dns = true;
                    } else {
                        if (protocol.code == 0x04 || protocol.code == 0x29) {
                            // ok
                        } else {
                            switch (protocol.code) {
                                case 0x0035, 0x0036, 0x0037, 0x0038 -> {
                                    // dns
                                }
                                default -> {
                                    return bytes;
                                }
                            }
                        }
                    }
                    valid = false;
                } else {
                    if (protocol == UDP) {
                        udp = true;
                    }
                }

                // Value-less types such as p2p-circuit and quic-v1 are copied as the bare code.
                if (protocol.size == 0) {
                    writeCode(protocol, output);
                    continue;
                }

                Object result = Objects.requireNonNull(protocol.readValue(stream));

                // Reaching the given peer id returns what has been written so far, without the p2p
                // component, and this early return ignores the udp and dnsaddr flags.
                if (protocol == P2P && result instanceof Multihash) {
                    if (Objects.equals(multihash, result)) {
                        return output.toByteArray();
                    }
                }

                writeCode(protocol, output);
                if (result instanceof Multihash) {
                    writeMultihash((Multihash) result, output);
                }

                if (result instanceof String) {
                    writeString(output, (String) result);
                }

                if (result instanceof Integer) {
                    writePort((Integer) result, output);
                }

                if (result instanceof InetAddress) {
                    output.write(((InetAddress) result).getAddress());
                }
            }
        } catch (Throwable e) {
            // ignore all
            return bytes;
        }

        // When the end is reached without meeting the peer id, the re-encoded bytes are kept only
        // if a udp component or a leading dnsaddr was seen.
        if (udp || dns) {
            return output.toByteArray();
        }

        return bytes;
    }

    // Unsigned varint, 7 bits per byte, low bits first
    public static void writeVarint(long value, byte[] buffer) {
        int i = 0;
        // Example: 300 writes 0xAC (low seven bits 0x2C with the continuation bit) then 0x02 (300
        // >> 7).
        while (value >= 128L) {
            buffer[i] = (byte) (0x80L | value);
            value >>= 7;
            i++;
        }
        buffer[i] = (byte) value;
    }

    private Object[] fieldValues() {
        return new Object[]{code, size, name, priority};
    }

    public static void writeString(@NonNull ByteArrayOutputStream output,
                                   @NonNull String value)
            throws IOException {

        byte[] data = value.getBytes();
        byte[] len = new byte[(38 - Integer.numberOfLeadingZeros(data.length)) / 7];
        writeVarint(data.length, len);
        output.write(len);
        output.write(data);
    }

    public static void writePort(@NonNull Integer port,
                                 @NonNull ByteArrayOutputStream output)
            throws IOException {

        // Big-endian two bytes, matching readValue: 4001 becomes 0x0F 0xA1; only the low 16 bits
        // are kept.
        int value = port;
        output.write(new byte[]{(byte) (value >> 8), (byte) value});
    }

    public static void writeMultihash(@NonNull Multihash value,
                                      @NonNull ByteArrayOutputStream output)
            throws IOException {

        // Varint length then raw bytes, the layout readValue expects for p2p.
        byte[] data = value.bytes;
        byte[] len = new byte[(38 - Integer.numberOfLeadingZeros(data.length)) / 7];
        writeVarint(data.length, len);
        output.write(len);
        output.write(data);
    }

    @Nullable
    public Object readValue(CodedInputStream stream)
            throws IOException, UnknownHostException {

        // Byte count: fixed sizes come from bits / 8 (ip4 4, ip6 16, udp 2); variable sizes come
        // from a varint length prefix.
        int size;
        if (this.size > 0) {
            size = this.size / 8;
        } else if (this.size == 0) {
            size = 0;
        } else {
            size = stream.readRawVarint32();
        }

        return switch (code) {
            case 0x0035, 0x0036, 0x0037, 0x0038 -> {
                byte[] bytes = stream.readRawBytes(size);
                // Text is decoded with the platform default charset, the same one writeString
                // encodes with.
                yield new String(bytes);
            }
            case 0x0004, 0x0029 ->
                    InetAddress.getByAddress(stream.readRawBytes(size));
            case 0x0111 -> {
                // Two bytes read big-endian into an unsigned port, so 0x0F 0xA1 yields 4001.
                int b = stream.readRawByte() & 0xFF;
                b = (b << 8) | (stream.readRawByte() & 0xFF);
                yield b;
            }
            case 0x01A5 -> {
                byte[] bytes = stream.readRawBytes(size);
                yield new Multihash(bytes);
            }
            // Value-less types land here, so callers must check size == 0 before calling.
            default ->
                    throw new IllegalStateException("Unimplemented protocol type: " + name);
        };
    }

    public void skipValue(CodedInputStream stream)
            throws IOException {

        int size;
        if (this.size > 0) {
            size = this.size / 8;
        } else if (this.size == 0) {
            size = 0;
        } else {
            size = stream.readRawVarint32();
        }

        // Value-less types match no case and consume nothing.
        switch (code) {
            case 0x0035, 0x0036, 0x0037, 0x0038,
                    0x0004, 0x0029,
                    0x01A5 -> stream.skipRawBytes(size);
            case 0x0111 -> stream.skipRawBytes(2);
        }
    }

    @Override
    public int compareTo(@NonNull Protocol other) {
        // Orders by priority alone, so IP6 (1) sorts before IP4 (2), DNS6 (3) and DNS (4).
        return Integer.compare(this.priority, other.priority);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || Protocol.class != o.getClass()) return false;
        return Arrays.equals(fieldValues(), ((Protocol) o).fieldValues());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fieldValues()) * 31 + Protocol.class.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
