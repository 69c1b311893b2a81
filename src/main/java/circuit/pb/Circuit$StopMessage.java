package circuit.pb;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageBuilder;

import relay.Status;

/**
 * The circuit relay v2 stop message: {1: type (CONNECT 0, STATUS 1), 2: peer, 4: status}. A
 * limit (field 3) is kept as an unknown field.
 */
public final class Circuit$StopMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final Circuit$StopMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private static final Internal.EnumVerifier TYPE_VERIFIER = number -> number == 0 || number == 1;

    static {
        DEFAULT_INSTANCE = new Circuit$StopMessage();
        GeneratedMessageLite.registerDefaultInstance(Circuit$StopMessage.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private int type_;
    private Circuit$Peer peer_;
    private int status_;

    private Circuit$StopMessage() {}

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$StopMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Mutator and accessor methods for {@link #type_}: STATUS.
     */
    public static void setTypeStatus(Circuit$StopMessage message) {
        message.type_ = 1;
        message.bitField0_ |= 0x00000001;
    }

    /**
     * Mutator and accessor methods for {@link #peer_}.
     */
    public boolean hasPeer() {
        return (bitField0_ & 0x00000002) != 0;
    }

    public Circuit$Peer getPeer() {
        return peer_ == null ? Circuit$Peer.getDefaultInstance() : peer_;
    }

    /**
     * Mutator and accessor methods for {@link #status_}.
     */
    public static void setStatus(Circuit$StopMessage message, Status value) {
        message.status_ = value.number;
        message.bitField0_ |= 0x00000008;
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
                Object[] objects = {"bitField0_", "type_", TYPE_VERIFIER, "peer_", "status_", Status.VERIFIER};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0003\u0000\u0001\u0001\u0004\u0003\u0000\u0000\u0002\u0001\u1d0c"
                        + "\u0000\u0002\u1409\u0001\u0004\u180c\u0003", objects);
            }
            case 3: {
                return new Circuit$StopMessage();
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
                    synchronized (Circuit$StopMessage.class) {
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
