/*
 * Holds the header of a content identifier (version, content codec and multihash type) parsed from
 * varint-encoded bytes. toCidV1 turns that header and a block of data into a core.Cid by hashing
 * the data. equals, hashCode and toString all work over the same three-value array from
 * fieldValues.
 */
package app.elnedor;

import com.google.protobuf.CodedInputStream;

import records.RecordBase;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

public final class Cid extends RecordBase {
    public final Multicodec codec;
    public final HashType hashType;
    public final int version;

    public Cid(Multicodec codec, HashType hashType, int version) {
        super();
        this.codec = codec;
        this.hashType = hashType;
        this.version = version;
    }

    /**
     * Fixed order is codec, hashType, version; equals, hashCode and toString index this array, so
     * a field left out here plays no part in them.
     */
    private Object[] fieldValues() {
        return new Object[]{codec, hashType, version};
    }

    public static Cid fromBytes(byte[] bytes) throws IOException {
        CodedInputStream stream = CodedInputStream.newInstance(bytes, 0, bytes.length);

        // Header fields are read in wire order as unsigned varints: version, codec code, hash
        // code, declared hash length; only versions 0 and 1 pass.
        int version = stream.readRawVarint32();
        if (version != 1 && version != 0) {
            throw new IOException("invalid version");
        }

        int codecCode = stream.readRawVarint32();
        int hashTypeCode = stream.readRawVarint32();
        int hashTypeSize = stream.readRawVarint32();

        HashType hashType = HashType.fromCode(hashTypeCode);

        // The declared length must equal the length the hash type expects; the digest bytes that
        // follow are not read.
        if (hashType.size != hashTypeSize) {
            throw new IOException("invalid length");
        }

        return new Cid(Multicodec.fromCode(codecCode), hashType, version);
    }

    public static core.Cid toCidV1(Cid cid, byte[] bytes) throws Exception {

        HashType multihashType = cid.hashType;

        if (!(multihashType == HashType.SHA2_256)) {
            throw new IOException("Type Multihash " + multihashType + " is not supported");
        }

        // Versions 0 and 1 give an identical core.Cid; the constructor accepts any int, so other
        // versions reach the exception below.
        if (cid.version == 0 || cid.version == 1) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);

            MultihashDigest multihashDigest = MultihashDigest.create(HashType.SHA2_256, hash);

            return new core.Cid(multihashDigest, cid.codec.code);
        }
        throw new Exception("Invalid cid version");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || Cid.class != o.getClass()) return false;
        return Arrays.equals(fieldValues(), ((Cid) o).fieldValues());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fieldValues()) * 31 + Cid.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] values = fieldValues();
        // Labels pair with fieldValues by position, so both lists must keep the same count and
        // order.
        String[] names = "g;h;i".isEmpty() ? new String[0] : "g;h;i".split(";");
        StringBuilder builder = new StringBuilder();
        RecordBase.appendTypeName(Cid.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
