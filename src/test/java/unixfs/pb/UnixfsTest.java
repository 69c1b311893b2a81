/*
 * Checks the generated unixfs protobuf classes. It builds a Data message through DataBuilder and
 * static setters, pins its wire bytes and parses them back, requires a valid type on parse, and
 * round-trips a Metadata message.
 */
package unixfs.pb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

import java.util.List;

import unixfs.DataBuilder;
import unixfs.DataType;

public class UnixfsTest {

    @Test
    public void dataRoundTripsThroughProtobufBytes() throws Exception {
        // Each static setter edits builder.message in place, so copyOnWriteMessage is called
        // before every edit. The last assertion relies on this: first, built after one blocksize,
        // must not see the second add.
        DataBuilder builder = Unixfs$Data.newBuilder();
        builder.copyOnWriteMessage();
        Unixfs$Data.setTypeOf((Unixfs$Data) builder.message, DataType.File);
        builder.copyOnWriteMessage();
        Unixfs$Data.setDataOf((Unixfs$Data) builder.message, ByteString.copyFromUtf8("hi"));
        builder.copyOnWriteMessage();
        Unixfs$Data.setFilesizeOf((Unixfs$Data) builder.message, 2);
        builder.copyOnWriteMessage();
        Unixfs$Data.addBlocksizeTo((Unixfs$Data) builder.message, 1);
        Unixfs$Data first = (Unixfs$Data) builder.build();
        builder.copyOnWriteMessage();
        Unixfs$Data.addBlocksizeTo((Unixfs$Data) builder.message, 1);
        byte[] bytes = builder.build().toByteArray();

        // The exact bytes pin both the field order and the encoding, so any change to the schema
        // or the serializer fails here.
        assertArrayEquals(new byte[]{8, 2, 0x12, 2, 'h', 'i', 0x18, 2, 0x20, 1, 0x20, 1}, bytes);
        Unixfs$Data data = Unixfs$Data.parseFrom(bytes);
        assertEquals(DataType.File, data.getType());
        assertEquals("hi", data.getData().toStringUtf8());
        assertEquals(2, data.getFilesize());
        assertEquals(List.of(1L, 1L), data.getBlocksizesList());
        // Index 1 is the second blocksize entry.
        assertEquals(1, data.getBlocksizes(1));
        assertFalse(data.hasHashType());
        // a built message stays as it was when the builder goes on
        assertEquals(1, first.getBlocksizesCount());
    }

    @Test
    public void typeIsRequiredAndChecked() {
        // Empty input has no fields at all, so its failure shows that the message requires its
        // type; the two-byte input must be rejected as well.
        assertThrows(InvalidProtocolBufferException.class, () -> Unixfs$Data.parseFrom(new byte[0]));
        assertThrows(InvalidProtocolBufferException.class,
                () -> Unixfs$Data.parseFrom(new byte[]{8, 9}));
    }

    @Test
    public void metadataCarriesTheMimeType() throws Exception {
        // A newline is byte 10. The first one is the protobuf key for field 1 with
        // length-delimited wire type, and the second is the length, ten, the size of text/plain.
        byte[] bytes = ByteString.copyFromUtf8("\n\ntext/plain").toByteArray();
        Unixfs$Metadata metadata = Unixfs$Metadata.parseFrom(bytes);
        assertEquals("text/plain", metadata.getMimeType());
        assertArrayEquals(bytes, metadata.toByteArray());
        // An empty Metadata builds and serializes to zero bytes, so the mime type is not a
        // required field.
        assertEquals(0, Unixfs$Metadata.newBuilder().build().toByteArray().length);
    }
}
