package app.multiaddr;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.MessageBuilder;

import multiaddr.pb.MultiaddrOuterClass$Multiaddr;

/**
 * Holds no state; it is always built around the default Multiaddr instance.
 */
public final class MultiaddrBuilder extends MessageBuilder implements MessageLiteOrBuilder {

    public MultiaddrBuilder() {
        super(MultiaddrOuterClass$Multiaddr.getDefaultInstance());
    }
}
