package unixfs.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

import unixfs.MetadataBuilder;

public final class Unixfs$Metadata extends GeneratedMessageLite implements MessageLiteOrBuilder {

    /**
     * Field number for the mimeType field.
     */
    public static final int MIMETYPE_FIELD_NUMBER = 1;
    private static final Unixfs$Metadata DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new Unixfs$Metadata();
        GeneratedMessageLite.registerDefaultInstance(Unixfs$Metadata.class, DEFAULT_INSTANCE);
    }

    private int bitField0_;
    private String mimeType_ = "";

    private Unixfs$Metadata() {}

    /**
     * Creates a new builder.
     */
    public static MetadataBuilder newBuilder() {
        return (MetadataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Parses a length-delimited {@code Unixfs$Metadata} from the input
     * {@link InputStream}.
     */
    public static Unixfs$Metadata parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input {@link
     * ByteString}.
     */
    public static Unixfs$Metadata parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Creates a new builder, copying the specified message.
     */
    public static MetadataBuilder newBuilder(Unixfs$Metadata prototype) {
        return (MetadataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Parses a length-delimited {@code Unixfs$Metadata} from the input
     * {@link InputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input,
                extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input
     * {@link ByteString}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input {@link
     * CodedInputStream}.
     */
    public static Unixfs$Metadata parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input {@link
     * CodedInputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input
     * {@link InputStream}.
     */
    public static Unixfs$Metadata parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input
     * {@link InputStream}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input {@link
     * ByteBuffer}.
     */
    public static Unixfs$Metadata parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input {@link
     * ByteBuffer}, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input byte
     * array.
     */
    public static Unixfs$Metadata parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Parses a {@code Unixfs$Metadata} from the input byte
     * array, using the specified {@code ExtensionRegistryLite}.
     */
    public static Unixfs$Metadata parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    private void setMimeType(String value) {
        value.getClass();
        bitField0_ |= 0x00000001;
        mimeType_ = value;
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    private void setMimeTypeBytes(ByteString value) {
        mimeType_ = value.toStringUtf8();
        bitField0_ |= 0x00000001;
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    private void clearMimeType() {
        bitField0_ &= ~0x00000001;
        mimeType_ = getDefaultInstance().getMimeType();
    }

    // Dispatch by ordinal: 0/1 read and write the initialized flag, 2 message info,
    // 3 new message, 4 new builder, 5 default instance, 6 parser.
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            final Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] objects = {"bitField0_", "mimeType_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1008\0", objects);
            }
            case 3: {
                return new Unixfs$Metadata();
            }
            case 4: {
                return new MetadataBuilder();
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                Parser ref = PARSER;
                if (ref == null) {
                    synchronized (Unixfs$Metadata.class) {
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
    public static Unixfs$Metadata defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Unixfs$Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    public String getMimeType() {
        return mimeType_;
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    public ByteString getMimeTypeBytes() {
        return ByteString.copyFromUtf8(mimeType_);
    }

    /**
     * Mutator and accessor methods for {@link #mimeType_}.
     */
    public boolean hasMimeType() {
        return (bitField0_ & 0x00000001) != 0;
    }
}
