/*
 * Builder for the lite Multiaddr message, starting from its default instance.
 */
package app.multiaddr;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.MessageBuilder;

import multiaddr.pb.MultiaddrOuterClass$Multiaddr;

public final class MultiaddrTag extends MessageBuilder implements MessageLiteOrBuilder {

    public MultiaddrTag() {
        super(MultiaddrOuterClass$Multiaddr.getDefaultInstance());
    }
}
