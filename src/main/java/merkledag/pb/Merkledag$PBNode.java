/*
 * Parses and serializes a dag-pb node and hands each link to Merkledag$PBLink. Parsing accepts the
 * fields in any order. toByteArray first computes the exact size, allocates once, then writes
 * every link before the data.
 */
package merkledag.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A dag-pb node: 2 repeated PBLink Links, 1 bytes Data. Written in the canonical order, links
 * before data, so that equal nodes have equal bytes and cids.
 */
public final class Merkledag$PBNode {
    public final List<Merkledag$PBLink> links;
    public final ByteString data;

    public Merkledag$PBNode(List<Merkledag$PBLink> links, ByteString data) {
        this.links = links;
        this.data = data;
    }

    public List<Merkledag$PBLink> getLinksList() {
        return links;
    }

    public ByteString getData() {
        return data;
    }

    public static Merkledag$PBNode parseFrom(byte[] bytes) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(bytes);
        List<Merkledag$PBLink> links = new ArrayList<>();
        ByteString data = ByteString.EMPTY;
        int tag;
        while ((tag = input.readTag()) != 0) {
            switch (tag) {
                case 10 -> data = input.readBytes();
                case 18 -> {
                    // The link's length prefix bounds the sub-parse, so the link's readTag loop
                    // stops at its end. popLimit then restores the outer limit for the next field.
                    int limit = input.pushLimit(input.readRawVarint32());
                    links.add(Merkledag$PBLink.parseFrom(input));
                    input.popLimit(limit);
                }
                default -> input.skipField(tag);
            }
        }
        return new Merkledag$PBNode(links, data);
    }

    public byte[] toByteArray() {
        int size = CodedOutputStream.computeBytesSize(1, data);
        for (Merkledag$PBLink link : links) {
            // Each link costs a one-byte tag, the varint of its length and its body. A node with
            // no links and empty data totals 2 bytes, 0x0A 0x00.
            size += CodedOutputStream.computeTagSize(2)
                    + CodedOutputStream.computeUInt32SizeNoTag(link.getSerializedSize())
                    + link.getSerializedSize();
        }
        byte[] bytes = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        try {
            for (Merkledag$PBLink link : links) {
                output.writeTag(2, 2);
                output.writeUInt32NoTag(link.getSerializedSize());
                link.writeTo(output);
            }
            output.writeBytes(1, data);
            // This throws if fewer bytes were written than counted, so a size mismatch between
            // getSerializedSize and writeTo surfaces here. Running out of space surfaces as the
            // wrapped IOException.
            output.checkNoSpaceLeft();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        return bytes;
    }
}
