package service;

import android.content.Context;

import java.util.List;
import java.util.function.Consumer;

import app.files.FileStore;

/**
 * A sink selected by mode: 0 adds each value to a list, 1 hands it on to another Collector, 3 is
 * the endpoint's reachability sink of the file store of a context.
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
                FileStore.getInstance((Context) target).setReachability((Integer) value);
                break;
        }
    }
}
