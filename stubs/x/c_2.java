// Stand-in for recyclerview-selection's OperationMonitor (minified x.c_2): c is its Resettable.
// Only band and drag selection start operations, and both are left out, so none ever runs.
package x;

import y0.z_2;

public final class c_2 {
    public final z_2 c = new z_2() {
        @Override
        public boolean isResetRequired() {
            return false;
        }

        @Override
        public void reset() {
        }
    };
}
