package circuit.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageBuilder;

/**
 * The peer of a circuit relay v2 message: {1: id, 2: addresses}.
 */
public final class Circuit$Peer extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final Circuit$Peer DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new Circuit$Peer();
        GeneratedMessageLite.registerDefaultInstance(Circuit$Peer.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private ByteString id_ = ByteString.EMPTY;
    private Internal.ProtobufList<ByteString> addrs_ = emptyProtobufList();

    private Circuit$Peer() {}

    public static Circuit$Peer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutator and accessor methods for {@link #id_}.
     */
    public ByteString getId() {
        return id_;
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
                Object[] objects = {"bitField0_", "id_", "addrs_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0001\u0001\u150a"
                        + "\u0000\u0002\u001c", objects);
            }
            case 3: {
                return new Circuit$Peer();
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
                    synchronized (Circuit$Peer.class) {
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
