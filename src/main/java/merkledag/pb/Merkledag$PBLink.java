/*
 * Holds one dag-pb link and reads and writes it in protobuf wire format. parseFrom is called by
 * the node parser inside a pushed limit. getSerializedSize must equal the bytes writeTo produces,
 * because the node sizes its buffer from it.
 */
package merkledag.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A dag-pb link: 1 bytes Hash (the target's cid), 2 string Name, 3 uint64 Tsize.
 */
public final class Merkledag$PBLink {
    public final ByteString hash;
    public final String name;
    public final long tsize;

    public Merkledag$PBLink(ByteString hash, String name, long tsize) {
        this.hash = hash;
        this.name = name;
        this.tsize = tsize;
    }

    public ByteString getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public long getTsize() {
        return tsize;
    }

    static Merkledag$PBLink parseFrom(CodedInputStream input) throws IOException {
        ByteString hash = ByteString.EMPTY;
        String name = "";
        long tsize = 0;
        int tag;
        // readTag returns 0 at the end of input or of the pushed limit. Tags 10, 18 and 24 are
        // length-delimited fields 1 and 2 and varint field 3; other tags are skipped. Absent
        // fields keep their empty or zero defaults.
        while ((tag = input.readTag()) != 0) {
            switch (tag) {
                case 10 -> hash = input.readBytes();
                case 18 -> name = input.readStringRequireUtf8();
                case 24 -> tsize = input.readUInt64();
                default -> input.skipField(tag);
            }
        }
        return new Merkledag$PBLink(hash, name, tsize);
    }

    int getSerializedSize() {
        return CodedOutputStream.computeBytesSize(1, hash)
                + CodedOutputStream.computeStringSize(2, name)
                + CodedOutputStream.computeUInt64Size(3, tsize);
    }

    void writeTo(CodedOutputStream output) throws IOException {
        // All three fields are written even when empty or zero, matching the sizes counted in
        // getSerializedSize.
        output.writeBytes(1, hash);
        output.writeString(2, name);
        output.writeUInt64(3, tsize);
    }
}
