package app.multiaddr;

import com.google.protobuf.n2_2;
import com.google.protobuf.x0_2;

import multiaddr.pb.MultiaddrOuterClass$Multiaddr;

/**
 * Holds no state; it is always built around the default Multiaddr instance.
 */
public final class MultiaddrTag extends x0_2 implements n2_2 {

    public MultiaddrTag() {
        super(MultiaddrOuterClass$Multiaddr.getDefaultInstance());
    }
}
