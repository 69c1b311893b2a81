// Stands for protobuf-javalite's MessageLiteOrBuilder under its minified name.
package com.google.protobuf;

public interface n2_2 extends MessageLiteOrBuilder {
}
