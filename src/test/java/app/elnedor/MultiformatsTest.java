/*
 * Exercises CID, multihash and multibase code: builds a CID from a block and parses it back from
 * text and byte forms, rejects malformed input with specific exception types, round-trips base58,
 * base32 and base36 text, and checks unsigned ordering of multihashes.
 */
package app.elnedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

import app.util.IpnsEntity;
import app.util.ProtoUtil;

@RunWith(RobolectricTestRunner.class)
public class MultiformatsTest {

    /**
     * Expected text of the CID built in cidOfBlockEncodesAndParsesBack.
     */
    static final String EMPTY_DIRECTORY = "bafybeiczsscdsbs7ffqz55asqdf3smv6klcw3gofszvwlyarci47bgf354";

    // identity multihash of an Ed25519 public key (protobuf 08 01 12 20 + 32 key bytes)
    static Multihash peerId(int fill) {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) fill);
        // 0x24 is 36: the four protobuf bytes plus the 32 key bytes.
        return new Multihash(ProtoUtil.concatBytes(new byte[]{0x00, 0x24, 0x08, 0x01, 0x12, 0x20}, key));
    }

    @Test
    public void cidOfBlockEncodesAndParsesBack() throws Exception {
        // Version 1, codec 0x70, hash 0x12 and digest length 0x20 (32), followed by a 32-byte zero
        // digest so fromBytes can parse it.
        byte[] header = ProtoUtil.concatBytes(new byte[]{0x01, 0x70, 0x12, 0x20}, new byte[32]);
        Cid prefix = Cid.fromBytes(header);
        // The CID is derived from these four block bytes with the prefix's settings.
        core.Cid cid = Cid.toCidV1(prefix, new byte[]{0x0a, 0x02, 0x08, 0x01});

        assertEquals(EMPTY_DIRECTORY, cid.toString());
        assertEquals(cid, IpnsEntity.parseCid(IpnsEntity.encodeCid(cid)));
        // A base58 version 0 path must parse to the same CID as the version 1 text.
        assertEquals(cid, IpnsEntity.parseCid(
                "/ipfs/QmUNLLsPACCz1vLxQVkXqqLX5R1X345qqfHbsf67hvA3Nn".getBytes()));
        assertEquals(cid, core.Cid.fromBytes(cid.toBytes()));
        // The bare multihash bytes also parse to an equal CID.
        assertEquals(cid, core.Cid.fromBytes(cid.multihash.toBytes()));
    }

    @Test
    public void badCidsAreRejected() {
        assertThrows(IOException.class, () -> Cid.fromBytes(new byte[]{0x02, 0x70, 0x12, 0x20}));
        assertThrows(IOException.class, () -> Cid.fromBytes(new byte[]{0x01, 0x70, 0x12, 0x10}));
        byte[] version2 = ProtoUtil.concatBytes(new byte[]{0x02, 0x70, 0x12, 0x20}, new byte[32]);
        // From text, the same bad version gives IllegalStateException rather than IOException.
        assertThrows(IllegalStateException.class,
                () -> IpnsEntity.parseCid(("/ipfs/" + Multibase.encode('b', version2)).getBytes()));
        // A lone 'b' prefix has no payload to decode.
        assertThrows(IllegalStateException.class, () -> IpnsEntity.parseCid("/ipfs/b".getBytes()));
        assertThrows(IllegalArgumentException.class, () -> IpnsEntity.parseCid("/ipfs/xyz".getBytes()));
        // A 31-byte digest under code 0x12 fails even though its length byte matches, while 0x20
        // (32) is accepted above.
        assertThrows(IOException.class, () -> MultihashDigest.decode(
                CodedInputStream.newInstance(ProtoUtil.concatBytes(new byte[]{0x12, 0x1f}, new byte[31]))));
    }

    @Test
    public void multihashTextForms() throws Exception {
        Multihash id = peerId(7);
        String text = id.toString();
        assertTrue(text.startsWith("12D3KooW"));
        assertEquals(id, Multihash.fromString(text));

        // Bytes 01 72 wrap the multihash as a version 1 CID; fromString must still recover the
        // multihash from both base36 and base58 text.
        String name = Multibase.encode('k', ProtoUtil.concatBytes(new byte[]{0x01, 0x72}, id.bytes));
        assertTrue(name.startsWith("k51qzi5uqu5d"));
        assertEquals(id, Multihash.fromString(name));
        assertEquals(id, Multihash.fromString(
                Multibase.encode('z', ProtoUtil.concatBytes(new byte[]{0x01, 0x72}, id.bytes))));

        String v0 = "QmUNLLsPACCz1vLxQVkXqqLX5R1X345qqfHbsf67hvA3Nn";
        assertEquals(v0, Multihash.fromString(v0).toString());
    }

    @Test
    public void basesKeepLeadingZerosAndRejectForeignText() {
        byte[] data = {0, 0, 1, (byte) 0xff};
        // Each leading zero byte becomes a '1' in base58, so two zeros give 11.
        assertEquals("11", Base58.encode(new byte[2]));
        for (char base : new char[]{'z', 'b', 'k'}) {
            assertArrayEquals(data, Multibase.decode(Multibase.encode(base, data)));
        }
        // Four bytes, 32 bits, give seven unpadded base32 characters after the b prefix.
        assertEquals("baaaad7y", Multibase.encode('b', data));
        assertThrows(IllegalArgumentException.class, () -> Base58.decode("0OIl"));
        assertThrows(IllegalArgumentException.class, () -> Multibase.decode("mAAE"));
        // Uppercase letters after the lowercase 'b' prefix are rejected.
        assertThrows(IllegalArgumentException.class, () -> Multibase.decode("bAA"));
    }

    @Test
    public void multihashesCompareUnsigned() {
        Multihash low = new Multihash(new byte[]{0x7f});
        Multihash high = new Multihash(new byte[]{(byte) 0x80});
        // Bytes compare unsigned, so 0x80 (128) sorts above 0x7f (127).
        assertTrue(low.compareTo(high) < 0);
        // A longer array with an equal prefix sorts higher.
        assertTrue(new Multihash(new byte[]{0x7f, 0}).compareTo(low) > 0);
        assertEquals(0, low.compareTo(new Multihash(new byte[]{0x7f})));
    }
}
