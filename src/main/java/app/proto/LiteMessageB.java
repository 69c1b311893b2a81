package app.proto;

import com.google.protobuf.n2_2;

/**
 * Declares no members; it only gives n2_2 a name of its own.
 */
public interface LiteMessageB extends n2_2 {
    
}
