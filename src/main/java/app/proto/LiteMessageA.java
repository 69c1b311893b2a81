package app.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The shape of the OrBuilder interface protoc writes for each lite message, with no members left;
 * which message it belonged to does not show, and nothing implements or uses it.
 */
public interface LiteMessageA extends MessageLiteOrBuilder {
    
}
