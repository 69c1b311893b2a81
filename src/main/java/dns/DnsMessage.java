/*
 * Parses a raw DNS response into its answer records, turning A and AAAA data into addresses, TXT
 * data into text and any other data into bytes. parse walks the buffer in order: the header
 * counts, then the questions skipped with skipName, then each answer read; the authority and
 * additional sections are never read.
 */
package dns;

import com.google.protobuf.ByteString;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The answer section of a DNS message (RFC 1035, section 4.1).
 */
public final class DnsMessage {
    public static final int TYPE_A = 1;
    public static final int TYPE_TXT = 16;
    public static final int TYPE_AAAA = 28;

    public final DnsRecord[] answers;

    public DnsMessage(DnsRecord[] answers) {
        this.answers = answers;
    }

    /**
     * Skips the header and the questions, then reads each answer record. A truncated message
     * throws.
     */
    public static DnsMessage parse(byte[] data) throws UnknownHostException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Offset 4 holds the question count and offset 6 the answer count, each read as an
        // unsigned 16-bit value; the header ends at offset 12.
        buffer.position(4);
        int questions = buffer.getShort() & 0xffff;
        DnsRecord[] answers = new DnsRecord[buffer.getShort() & 0xffff];
        buffer.position(12);
        for (int i = 0; i < questions; i++) {
            skipName(buffer);
            // Skips each question's type and class, two bytes each.
            buffer.position(buffer.position() + 4);
        }
        for (int i = 0; i < answers.length; i++) {
            skipName(buffer);
            int type = buffer.getShort() & 0xffff;
            // class and ttl
            buffer.position(buffer.position() + 6);
            // The rdata length is unsigned; a length running past the buffer's end makes get throw
            // BufferUnderflowException.
            byte[] rdata = new byte[buffer.getShort() & 0xffff];
            buffer.get(rdata);
            Object value;
            // An A or AAAA record with the wrong data length falls through to raw bytes.
            if ((type == TYPE_A && rdata.length == 4) || (type == TYPE_AAAA && rdata.length == 16)) {
                value = new AddressData(InetAddress.getByAddress(rdata));
            } else if (type == TYPE_TXT) {
                StringBuilder text = new StringBuilder();
                // TXT data is a run of length-prefixed strings joined with no separator; for
                // example bytes 2,'h','i',1,'!' give "hi!".
                for (int j = 0; j < rdata.length; j += 1 + (rdata[j] & 0xff)) {
                    text.append(new String(rdata, j + 1, rdata[j] & 0xff, StandardCharsets.UTF_8));
                }
                value = text.toString();
            } else {
                value = ByteString.copyFrom(rdata);
            }
            answers[i] = new DnsRecord(type, value);
        }
        return new DnsMessage(answers);
    }

    /**
     * A name is a run of labels ending in a zero byte or in a two-byte compression pointer.
     */
    private static void skipName(ByteBuffer buffer) {
        int length;
        while ((length = buffer.get() & 0xff) != 0) {
            // A compression pointer has its top two bits set; its second byte ends the name, since
            // the target it points to is never followed.
            if ((length & 0xc0) == 0xc0) {
                buffer.get();
                return;
            }
            buffer.position(buffer.position() + length);
        }
    }
}
