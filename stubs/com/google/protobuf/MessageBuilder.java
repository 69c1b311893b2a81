// Stands for protobuf-javalite's GeneratedMessageLite.Builder, whose copyOnWrite() and instance are
// protected: copyOnWriteMessage() runs copyOnWrite(), message is the message being built. build()
// is the library's own.
package com.google.protobuf;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MessageBuilder extends GeneratedMessageLite.Builder {
    public GeneratedMessageLite message;

    public MessageBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
        message = instance;
    }

    public final void copyOnWriteMessage() {
        copyOnWrite();
        message = instance;
    }
}
