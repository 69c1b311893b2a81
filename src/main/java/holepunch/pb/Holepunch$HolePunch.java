package holepunch.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageBuilder;

import java.util.List;

import proto.PunchType;

/**
 * The hole punching (dcutr) message: {1: type, 2: observed addresses}.
 */
public final class Holepunch$HolePunch extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final Holepunch$HolePunch DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new Holepunch$HolePunch();
        GeneratedMessageLite.registerDefaultInstance(Holepunch$HolePunch.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private int type_ = PunchType.CONNECT.number;
    private Internal.ProtobufList<ByteString> obsAddrs_ = emptyProtobufList();

    private Holepunch$HolePunch() {}

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Holepunch$HolePunch parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Mutator and accessor methods for {@link #type_}.
     */
    public PunchType getType() {
        PunchType result = PunchType.forNumber(type_);
        return result == null ? PunchType.CONNECT : result;
    }

    public static void applyType(Holepunch$HolePunch message, PunchType value) {
        message.type_ = value.number;
        message.bitField0_ |= 0x00000001;
    }

    /**
     * Mutator and accessor methods for {@link #obsAddrs_}.
     */
    public List<ByteString> getObsAddrsList() {
        return obsAddrs_;
    }

    public static void applyAddress(Holepunch$HolePunch message, ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (!message.obsAddrs_.isModifiable()) {
            message.obsAddrs_ = mutableCopy(message.obsAddrs_);
        }
        message.obsAddrs_.add(value);
    }

    // Dispatch by ordinal: 0/1 read and write the initialized flag, 2 message info,
    // 3 new message, 4 new builder, 5 default instance, 6 parser.
    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return memoizedIsInitialized;
            }
            case 1: {
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            }
            case 2: {
                Object[] objects = {"bitField0_", "type_", PunchType.VERIFIER, "obsAddrs_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0001"
                        + "\u0001\u1d0c\u0000\u0002\u001c", objects);
            }
            case 3: {
                return new Holepunch$HolePunch();
            }
            case 4: {
                return new MessageBuilder(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                Parser ref = PARSER;
                if (ref == null) {
                    synchronized (Holepunch$HolePunch.class) {
                        ref = PARSER;
                        if (ref == null) {
                            ref = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
}
