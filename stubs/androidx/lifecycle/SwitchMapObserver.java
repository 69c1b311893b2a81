// Stand-in for the observer inside lifecycle's Transformations.switchMap: each
// value picks, through mapper, the LiveData whose values result then follows.
package androidx.lifecycle;

import androidx.arch.core.util.Function;

public final class SwitchMapObserver implements Observer {
    public final Function mapper;
    public final MediatorLiveData result;
    public LiveData source;

    public SwitchMapObserver(Function mapper, MediatorLiveData result) {
        this.mapper = mapper;
        this.result = result;
    }

    @Override
    public void onChanged(Object value) {
        LiveData next = (LiveData) mapper.apply(value);
        if (next == source) {
            return;
        }
        if (source != null) {
            result.removeSource(source);
        }
        source = next;
        if (source != null) {
            result.addSource(source, result::setValue);
        }
    }
}
