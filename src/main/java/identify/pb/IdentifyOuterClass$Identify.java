package identify.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.MessageBuilder;

import java.util.List;

/**
 * The identify record: {5: protocol version, 6: agent version, 1: public key, 2: listen
 * addresses, 4: observed address, 3: protocols}.
 */
public final class IdentifyOuterClass$Identify extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final String PROTOCOL_VERSION = "ipfs/0.1.0";
    public static final String AGENT_VERSION = "quic-host/1.0.0";
    private static final IdentifyOuterClass$Identify DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    static {
        DEFAULT_INSTANCE = new IdentifyOuterClass$Identify();
        GeneratedMessageLite.registerDefaultInstance(IdentifyOuterClass$Identify.class, DEFAULT_INSTANCE);
    }

    private byte memoizedIsInitialized = (byte) 2;
    private int bitField0_;
    private ByteString publicKey_ = ByteString.EMPTY;
    private Internal.ProtobufList<ByteString> listenAddrs_ = emptyProtobufList();
    private Internal.ProtobufList<String> protocols_ = emptyProtobufList();
    private ByteString observedAddr_ = ByteString.EMPTY;
    private String protocolVersion_ = "";
    private String agentVersion_ = "";

    private IdentifyOuterClass$Identify() {}

    public static MessageBuilder newBuilder() {
        return (MessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static IdentifyOuterClass$Identify parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Mutator and accessor methods for {@link #protocolVersion_}.
     */
    public static void setDefaultProtocolVersion(IdentifyOuterClass$Identify message) {
        message.protocolVersion_ = PROTOCOL_VERSION;
        message.bitField0_ |= 0x00000001;
    }

    /**
     * Mutator and accessor methods for {@link #agentVersion_}.
     */
    public String getAgentVersion() {
        return agentVersion_;
    }

    public static void setDefaultAgentVersion(IdentifyOuterClass$Identify message) {
        message.agentVersion_ = AGENT_VERSION;
        message.bitField0_ |= 0x00000002;
    }

    /**
     * Mutator and accessor methods for {@link #publicKey_}.
     */
    public ByteString getPublicKey() {
        return publicKey_;
    }

    public static void setPublicKeyOf(IdentifyOuterClass$Identify message, ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        message.publicKey_ = value;
        message.bitField0_ |= 0x00000004;
    }

    /**
     * Mutator and accessor methods for {@link #observedAddr_}.
     */
    public ByteString getObservedAddr() {
        return observedAddr_;
    }

    /**
     * Mutator and accessor methods for {@link #listenAddrs_}.
     */
    public List<ByteString> getListenAddrsList() {
        return listenAddrs_;
    }

    public static void addListenAddrsOf(IdentifyOuterClass$Identify message, ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (!message.listenAddrs_.isModifiable()) {
            message.listenAddrs_ = mutableCopy(message.listenAddrs_);
        }
        message.listenAddrs_.add(value);
    }

    /**
     * Mutator and accessor methods for {@link #protocols_}.
     */
    public int getProtocolsCount() {
        return protocols_.size();
    }

    public List<String> getProtocolsList() {
        return protocols_;
    }

    public static void addProtocolsOf(IdentifyOuterClass$Identify message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (!message.protocols_.isModifiable()) {
            message.protocols_ = mutableCopy(message.protocols_);
        }
        message.protocols_.add(value);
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
                Object[] objects = {"bitField0_", "publicKey_", "listenAddrs_", "protocols_", "observedAddr_",
                        "protocolVersion_", "agentVersion_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0002\u0000\u0001\u100a"
                        + "\u0002\u0002\u001c\u0003\u001a\u0004\u100a\u0003\u0005\u1008\u0000"
                        + "\u0006\u1008\u0001", objects);
            }
            case 3: {
                return new IdentifyOuterClass$Identify();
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
                    synchronized (IdentifyOuterClass$Identify.class) {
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
