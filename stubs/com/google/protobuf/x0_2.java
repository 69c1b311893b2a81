// Stands for protobuf-javalite's GeneratedMessageLite.Builder under the minified name the code
// builds messages with: d() is copyOnWrite(), h the message being built, b() build().
package com.google.protobuf;

@SuppressWarnings({"rawtypes", "unchecked"})
public class x0_2 extends GeneratedMessageLite.Builder {
    public GeneratedMessageLite h;

    public x0_2(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
        h = instance;
    }

    public final void d() {
        copyOnWrite();
        h = instance;
    }

    public final MessageLite b() {
        return build();
    }
}
