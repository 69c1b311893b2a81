package crypto.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageBuilder;

import keys.KeyUtil;

/**
 * A libp2p public key: {1: key type (KeyUtil.RSA ... KeyUtil.ECDSA), 2: key data}.
 */
public final class Crypto$PublicKey extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final Crypto$PublicKey DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private static final Internal.EnumVerifier TYPE_VERIFIER =
            number -> number >= KeyUtil.RSA && number <= KeyUtil.ECDSA;

    static {
        DEFAULT_INSTANCE = new Crypto$PublicKey();
        GeneratedMessageLite.registerDefaultInstance(Crypto$PublicKey.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private int type_;
    private ByteString data_ = ByteString.EMPTY;

    private Crypto$PublicKey() {}

    public static Crypto$PublicKey parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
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
                Object[] objects = {"bitField0_", "type_", TYPE_VERIFIER, "data_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0002\u0001\u1d0c"
                        + "\u0000\u0002\u150a\u0001", objects);
            }
            case 3: {
                return new Crypto$PublicKey();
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
                    synchronized (Crypto$PublicKey.class) {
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
