// Stand-in for recyclerview-selection's StorageStrategy (minified d.s0_2); kind 24 is
// createLongStorage(), whose key type h is Long.
package d;

public final class s0_2 {
    public final Class h;

    public s0_2(int kind) {
        switch (kind) {
            case 24:
                h = Long.class;
                return;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
