package core;

import com.google.protobuf.CodedInputStream;

import app.elnedor.Multibase;
import app.elnedor.MultihashDigest;
import app.util.ProtoUtil;
import records.RecordBase;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * A content id: the multihash of a block plus the codec of its content. Its bytes are the
 * version 1 form (varint 1, varint codec, multihash) and its text is their multibase base32 form.
 */
public final class Cid extends RecordBase {
    public final MultihashDigest multihash;
    public final int codec;

    public Cid(MultihashDigest multihash, int codec) {
        this.multihash = multihash;
        this.codec = codec;
    }

    /**
     * Reads the version 1 form, or a bare sha2-256 multihash (version 0), which is dag-pb.
     */
    public static Cid fromBytes(byte[] bytes) throws IOException {
        if (bytes.length == 34 && bytes[0] == 0x12 && bytes[1] == 0x20) {
            return new Cid(MultihashDigest.decode(CodedInputStream.newInstance(bytes)), 0x70);
        }
        CodedInputStream stream = CodedInputStream.newInstance(bytes);
        if (stream.readRawVarint32() != 1) {
            throw new IOException("invalid version");
        }
        int codec = stream.readRawVarint32();
        return new Cid(MultihashDigest.decode(stream), codec);
    }

    public byte[] toBytes() {
        byte[] hash = multihash.toBytes();
        ByteBuffer buffer = ByteBuffer.allocate(ProtoUtil.varintSize(1)
                + ProtoUtil.varintSize(codec) + hash.length);
        ProtoUtil.writeVarint(1, buffer);
        ProtoUtil.writeVarint(codec, buffer);
        buffer.put(hash);
        return buffer.array();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || Cid.class != o.getClass()) return false;
        Cid that = (Cid) o;
        return codec == that.codec && multihash.equals(that.multihash);
    }

    @Override
    public int hashCode() {
        return Cid.class.hashCode() + Objects.hash(multihash, codec) * 31;
    }

    @Override
    public String toString() {
        return Multibase.encode('b', toBytes());
    }
}
