package service;

import java.util.List;
import java.util.function.Consumer;

/**
 * A sink selected by mode: 0 adds each value to a list, 1 hands it on to another Collector, 3 is
 * the file store's sink of the endpoint's closed server connections (target: the context).
 */
public final class Collector implements Consumer {
    public final int mode;
    public final Object target;

    public Collector(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0:
                ((List) target).add(value);
                break;
            case 1:
                ((Collector) target).accept(value);
                break;
            default:
                // the file store keeps nothing per connection, so a closed one leaves nothing to do
                break;
        }
    }
}
