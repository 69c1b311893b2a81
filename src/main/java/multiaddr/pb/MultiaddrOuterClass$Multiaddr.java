package multiaddr.pb;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import app.multiaddr.MultiaddrTag;

/**
 * The Multiaddr message that MultiaddrTag builds. It has no fields of its own.
 */
public final class MultiaddrOuterClass$Multiaddr extends GeneratedMessageLite implements MessageLiteOrBuilder {

    private static final MultiaddrOuterClass$Multiaddr DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new MultiaddrOuterClass$Multiaddr();
        GeneratedMessageLite.registerDefaultInstance(MultiaddrOuterClass$Multiaddr.class, DEFAULT_INSTANCE);
    }

    private MultiaddrOuterClass$Multiaddr() {}

    public static MultiaddrOuterClass$Multiaddr getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Dispatch by ordinal: 0/1 read and write the initialized flag, 2 message info,
    // 3 new message, 4 new builder, 5 default instance, 6 parser.
    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case 3:
                return new MultiaddrOuterClass$Multiaddr();
            case 4:
                return new MultiaddrTag();
            case 5:
                return DEFAULT_INSTANCE;
            case 6: {
                Parser ref = PARSER;
                if (ref == null) {
                    synchronized (MultiaddrOuterClass$Multiaddr.class) {
                        ref = PARSER;
                        if (ref == null) {
                            ref = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = ref;
                        }
                    }
                }
                return ref;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }
}
