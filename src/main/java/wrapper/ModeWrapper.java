/*
 * Holds a target and a mode; the two-argument constructor turns any mode other than 1 or 2 into 0.
 */
package wrapper;

import target.Target;

public final class ModeWrapper {
    public final Endpoint target;
    public int mode;

    public ModeWrapper(Target target, int mode) {
        this(target, mode == 1 || mode == 2 ? mode : 0, 0);
    }

    public ModeWrapper(Target target, int mode, int n2) {
        this.mode = mode;
        this.target = target;
    }
}
