package unixfs.pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.Internal;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unixfs.DataBuilder;
import unixfs.DataType;
import unixfs.DataTypeVerifier;

public final class Unixfs$Data extends GeneratedMessageLite implements MessageLiteOrBuilder {

    /**
     * Field number for the type field.
     */
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Field number for the data field.
     */
    public static final int DATA_FIELD_NUMBER = 2;
    /**
     * Field number for the filesize field.
     */
    public static final int FILESIZE_FIELD_NUMBER = 3;
    /**
     * Field number for the blocksizes field.
     */
    public static final int BLOCKSIZES_FIELD_NUMBER = 4;
    /**
     * Field number for the hashType field.
     */
    public static final int HASHTYPE_FIELD_NUMBER = 5;
    /**
     * Field number for the fanout field.
     */
    public static final int FANOUT_FIELD_NUMBER = 6;
    private static final Unixfs$Data DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new Unixfs$Data();
        GeneratedMessageLite.registerDefaultInstance(Unixfs$Data.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private int type_ ;
    private ByteString data_ = ByteString.EMPTY;
    private long filesize_;
    private Internal.LongList blocksizes_ = emptyLongList();
    private long hashType_;
    private long fanout_;

    private Unixfs$Data() {}

    /**
     * Creates a new builder.
     */
    public static DataBuilder newBuilder() {
        return (DataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Parses a length-delimited {@code Unixfs$Data} from the input
     * {@link InputStream}.
     */
    public static Unixfs$Data parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input {@link
     * ByteString}.
     */
    public static Unixfs$Data parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Creates a new builder, copying the specified message.
     */
    public static DataBuilder newBuilder(Unixfs$Data prototype) {
        return (DataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Parses a length-delimited {@code Unixfs$Data} from the input
     * {@link InputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input
     * {@link ByteString}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input {@link
     * CodedInputStream}.
     */
    public static Unixfs$Data parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input {@link
     * CodedInputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input
     * {@link InputStream}.
     */
    public static Unixfs$Data parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input
     * {@link InputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input {@link
     * ByteBuffer}.
     */
    public static Unixfs$Data parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input {@link
     * ByteBuffer}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input byte
     * array.
     */
    public static Unixfs$Data parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Parses a {@code Unixfs$Data} from the input byte
     * array, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Data parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Mutator and accessor methods for {@link #data_}.
     */
    private void setData(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        data_ = value;
    }

    private void clearData() {
        bitField0_ &= ~0x00000002;
        data_ = getDefaultInstance().getData();
    }

    /**
     * Mutator and accessor methods for {@link #data_}.
     */
    public static void setDataOf(
            Unixfs$Data message, ByteString value) {
        message.setData(value);
    }

    /**
     * Mutator and accessor methods for {@link #filesize_}.
     */
    private void setFilesize(long value) {
        bitField0_ |= 0x00000004;
        filesize_ = value;
    }

    private void clearFilesize() {
        bitField0_ &= ~0x00000004;
        filesize_ = 0L;
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    private void ensureBlocksizesIsMutable() {
        Internal.LongList tmp = blocksizes_;
        if (!tmp.isModifiable()) {
            blocksizes_ =
                    mutableCopy(tmp);
        }
    }

    private void setBlocksizes(
            int index, long value) {
        ensureBlocksizesIsMutable();
        blocksizes_.setLong(index, value);
    }

    private void addBlocksizes(long value) {
        ensureBlocksizesIsMutable();
        blocksizes_.addLong(value);
    }

    private void addAllBlocksizes(
            Iterable<? extends Long> values) {
        ensureBlocksizesIsMutable();
        AbstractMessageLite.addAll(values, blocksizes_);
    }

    private void clearBlocksizes() {
        blocksizes_ = emptyLongList();
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    public static void addBlocksizeTo(
            Unixfs$Data message, long value) {
        message.addBlocksizes(value);
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    public static void clearBlocksizesOf(
            Unixfs$Data message) {
        message.clearBlocksizes();
    }

    /**
     * Mutator and accessor methods for {@link #hashType_}.
     */
    private void setHashType(long value) {
        bitField0_ |= 0x00000008;
        hashType_ = value;
    }

    private void clearHashType() {
        bitField0_ &= ~0x00000008;
        hashType_ = 0L;
    }

    /**
     * Mutator and accessor methods for {@link #fanout_}.
     */
    private void setFanout(long value) {
        bitField0_ |= 0x00000010;
        fanout_ = value;
    }

    private void clearFanout() {
        bitField0_ &= ~0x00000010;
        fanout_ = 0L;
    }

    // Dispatch by ordinal: 0/1 read and write the initialized flag, 2 message info,
    // 3 new message, 4 new builder, 5 default instance, 6 parser.
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return memoizedIsInitialized;
            }
            case 1: {
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            }
            case 2: {
                Object[] objects = {"bitField0_", "type_", DataTypeVerifier.INSTANCE, "data_", "filesize_",
                        "blocksizes_", "hashType_", "fanout_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0001\u0001"
                        + "\u0001\u1d0c\u0000\u0002\u100a\u0001\u0003\u1003\u0002"
                        + "\u0004\u0015\u0005\u1003\u0003\u0006\u1003\u0004",
                        objects);
            }
            case 3: {
                return new Unixfs$Data();
            }
            case 4: {
                return new DataBuilder();
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                Parser ref = PARSER;
                if (ref == null) {
                    synchronized (Unixfs$Data.class) {
                        ref = PARSER;
                        if (ref == null) {
                            ref =
                                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = ref;
                        }
                    }
                }
                return ref;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Returns the shared default instance.
     */
    public static Unixfs$Data defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Unixfs$Data getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Mutator and accessor methods for {@link #type_}.
     */
    public DataType getType() {
        DataType result = DataType.forNumber(type_);
        return result == null ? DataType.Raw : result;
    }

    /**
     * Mutator and accessor methods for {@link #type_}.
     */
    private void setType(DataType value) {
        type_ = value.number;
        bitField0_ |= 0x00000001;
    }

    private void clearType() {
        bitField0_ &= ~0x00000001;
        type_ = 0;
    }

    /**
     * Mutator and accessor methods for {@link #type_}.
     */
    public boolean hasType() {
        return (bitField0_ & 0x00000001) != 0;
    }

    /**
     * Mutator and accessor methods for {@link #type_}.
     */
    public static void setTypeOf(
            Unixfs$Data message, DataType value) {
        message.setType(value);
    }

    /**
     * Mutator and accessor methods for {@link #data_}.
     */
    public ByteString getData() {
        return data_;
    }

    /**
     * Mutator and accessor methods for {@link #data_}.
     */
    public boolean hasData() {
        return (bitField0_ & 0x00000002) != 0;
    }

    /**
     * Mutator and accessor methods for {@link #filesize_}.
     */
    public long getFilesize() {
        return filesize_;
    }

    /**
     * Mutator and accessor methods for {@link #filesize_}.
     */
    public boolean hasFilesize() {
        return (bitField0_ & 0x00000004) != 0;
    }

    /**
     * Mutator and accessor methods for {@link #filesize_}.
     */
    public static void setFilesizeOf(Unixfs$Data message, long value) {
        message.setFilesize(value);
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    public int getBlocksizesCount() {
        return blocksizes_.size();
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    public long getBlocksizes(int index) {
        return blocksizes_.getLong(index);
    }

    /**
     * Mutator and accessor methods for {@link #blocksizes_}.
     */
    public List<Long> getBlocksizesList() {
        return this.blocksizes_;
    }

    /**
     * Mutator and accessor methods for {@link #hashType_}.
     */
    public long getHashType() {
        return hashType_;
    }

    /**
     * Mutator and accessor methods for {@link #hashType_}.
     */
    public boolean hasHashType() {
        return (bitField0_ & 0x00000008) != 0;
    }

    /**
     * Mutator and accessor methods for {@link #fanout_}.
     */
    public long getFanout() {
        return fanout_;
    }

    /**
     * Mutator and accessor methods for {@link #fanout_}.
     */
    public boolean hasFanout() {
        return (bitField0_ & 0x00000010) != 0;
    }
}
