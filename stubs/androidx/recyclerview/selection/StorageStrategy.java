// Stand-in for recyclerview-selection's StorageStrategy, by kind; kind 24 is
// createLongStorage(), whose key type mType is Long.
package androidx.recyclerview.selection;

public final class StorageStrategy {
    public final Class mType;

    public StorageStrategy(int kind) {
        switch (kind) {
            case 24:
                mType = Long.class;
                return;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
