package wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.multiaddr.MultiaddrTag;
import multiaddr.pb.MultiaddrOuterClass$Multiaddr;
import target.Target;

public class ModeWrapperTest {

    @Test
    public void onlyModesOneAndTwoAreKept() {
        Target target = new Target() {
        };
        assertEquals(0, new ModeWrapper(target, 3).mode);
        assertEquals(2, new ModeWrapper(target, 2).mode);
        assertSame(target, new ModeWrapper(target, 1).target);
        assertEquals(MultiaddrOuterClass$Multiaddr.getDefaultInstance(), new MultiaddrTag().b());
    }
}
