package app.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Declares no members; it only gives MessageLiteOrBuilder a name of its own.
 */
public interface LiteMessageA extends MessageLiteOrBuilder {
    
}
