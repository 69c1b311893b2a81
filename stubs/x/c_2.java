// Stand-in for recyclerview-selection's OperationMonitor (minified x.c_2): counts running
// operations; c is its Resettable, which zeroes the count.
package x;

import y0.z_2;

public final class c_2 {
    public int operations;
    public final z_2 c = new z_2() {
        @Override
        public boolean isResetRequired() {
            return operations > 0;
        }

        @Override
        public void reset() {
            operations = 0;
        }
    };
}
