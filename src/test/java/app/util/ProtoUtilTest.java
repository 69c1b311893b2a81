/*
 * Fixes ProtoUtil's byte formats: newline-terminated strings framed by a varint length,
 * length-delimited protobuf messages, concatenation, varint sizes and bytes, and unsigned
 * lexicographic comparison.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.MessageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import unixfs.DataType;
import unixfs.pb.Unixfs$Data;

@RunWith(RobolectricTestRunner.class)
public class ProtoUtilTest {

    @Test
    public void framesStringsAndMessages() {
        MessageBuilder builder = Unixfs$Data.newBuilder();
        builder.copyOnWriteMessage();
        Unixfs$Data.setTypeOf((Unixfs$Data) builder.message, DataType.Directory);
        // The built Directory message serialises to the two bytes 8, 1, as the assertions below
        // show.
        Unixfs$Data directory = (Unixfs$Data) builder.build();

        // Each length counts the trailing newline: "ab" gives 3 and an empty string gives 1.
        assertArrayEquals(new byte[]{3, 'a', 'b', '\n', 1, '\n'}, ProtoUtil.writeStrings("ab", ""));
        assertArrayEquals(new byte[]{2, 8, 1}, ProtoUtil.writeDelimited(directory));
        assertArrayEquals(new byte[]{3, 'a', 'b', '\n', 2, 8, 1},
                ProtoUtil.writeDelimitedWithStrings(directory, "ab"));
        assertArrayEquals(new byte[]{1, 2, 3},
                ProtoUtil.concatBytes(new byte[]{1}, new byte[0], new byte[]{2, 3}));
        assertEquals(0, ProtoUtil.concatBytes().length);
    }

    @Test
    public void varintsUseSevenBitsPerByte() {
        assertEquals(1, ProtoUtil.varintSize(0));
        assertEquals(1, ProtoUtil.varintSize(127));
        assertEquals(2, ProtoUtil.varintSize(128));
        // 16384 is 2^14, the first value that needs three 7-bit groups.
        assertEquals(3, ProtoUtil.varintSize(16384));
        ByteBuffer buffer = ByteBuffer.allocate(ProtoUtil.varintSize(300));
        // 300 splits into its low seven bits, 44 (0x2c), sent with the continuation bit as 0xac,
        // then 300 >> 7 = 2.
        ProtoUtil.writeVarint(300, buffer);
        assertArrayEquals(new byte[]{(byte) 0xac, 0x02}, buffer.array());
        // a long string needs a two-byte length
        byte[] framed = ProtoUtil.writeStrings("x".repeat(200));
        // 200 characters plus the newline is 201 = 128 + 73, written as 0xc9 (73 with the
        // continuation bit) and then 1.
        assertArrayEquals(new byte[]{(byte) 0xc9, 0x01, 'x'}, java.util.Arrays.copyOf(framed, 3));
    }

    @Test
    public void bytesCompareUnsignedThenByLength() {
        // Bytes compare as unsigned, so 0x80 (128) ranks above 0x7f; a longer array with an equal
        // prefix ranks above the shorter one.
        assertTrue(ProtoUtil.compareBytes(new byte[]{0x7f}, new byte[]{(byte) 0x80}) < 0);
        assertTrue(ProtoUtil.compareBytes(new byte[]{1, 2}, new byte[]{1}) > 0);
        assertEquals(0, ProtoUtil.compareBytes(new byte[]{1, 2}, new byte[]{1, 2}));
    }
}
