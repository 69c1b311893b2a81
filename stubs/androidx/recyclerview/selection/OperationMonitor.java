// Stand-in for recyclerview-selection's OperationMonitor: mResettable is its Resettable.
// Only band and drag selection start operations, and both are left out, so none ever runs.
package androidx.recyclerview.selection;

public final class OperationMonitor {
    public final Resettable mResettable = new Resettable() {
        @Override
        public boolean isResetRequired() {
            return false;
        }

        @Override
        public void reset() {
        }
    };
}
