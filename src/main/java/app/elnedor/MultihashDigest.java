package app.elnedor;

import com.google.protobuf.CodedInputStream;

import app.util.ProtoUtil;
import records.RecordBase;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A multihash: varint hash code, varint digest length, then the digest.
 */
public final class MultihashDigest extends RecordBase {
    public final HashType type;
    public final byte[] digest;

    /**
     * The constructor checks nothing; create and decode are the entry points that enforce the
     * digest length.
     */
    public MultihashDigest(HashType type, byte[] digest) {
        this.type = type;
        this.digest = digest;
    }

    public static MultihashDigest create(HashType type, byte[] digest) {
        // IDENTITY has size -1, so any digest length passes; SHA2_256 requires exactly 32 bytes.
        if (type.size >= 0 && type.size != digest.length) {
            throw new IllegalArgumentException("invalid digest length");
        }
        return new MultihashDigest(type, digest);
    }

    /**
     * Reads one multihash from the stream; the bytes after it stay unread.
     */
    public static MultihashDigest decode(CodedInputStream stream) throws IOException {
        HashType type = HashType.fromCode(stream.readRawVarint32());
        int length = stream.readRawVarint32();
        // The declared length is checked before the digest is read, so a wrong length fails before
        // any digest bytes are consumed.
        if (type.size >= 0 && type.size != length) {
            throw new IOException("invalid length");
        }
        return new MultihashDigest(type, stream.readRawBytes(length));
    }

    public byte[] toBytes() {
        // The buffer is sized exactly, so array() holds no trailing bytes. For SHA2_256 it is 1 +
        // 1 + 32 = 34 bytes, starting 0x12 0x20.
        ByteBuffer buffer = ByteBuffer.allocate(ProtoUtil.varintSize(type.code)
                + ProtoUtil.varintSize(digest.length) + digest.length);
        ProtoUtil.writeVarint(type.code, buffer);
        ProtoUtil.writeVarint(digest.length, buffer);
        buffer.put(digest);
        return buffer.array();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || MultihashDigest.class != o.getClass()) return false;
        MultihashDigest that = (MultihashDigest) o;
        // Digests are compared by content, not by array identity.
        return type == that.type && Arrays.equals(digest, that.digest);
    }

    @Override
    public int hashCode() {
        return MultihashDigest.class.hashCode() + (type.hashCode() + Arrays.hashCode(digest)) * 31;
    }

    @Override
    public String toString() {
        return Base58.encode(toBytes());
    }
}
