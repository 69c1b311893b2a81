// Stand-in for recyclerview-selection's EventBridge.TrackerToAdapter (minified y0.k_2): repaints
// the row of each key whose state changes, posted through the given runner.
package y0;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import d.i_2;

public final class k_2 extends c0_2 {
    public final i_2 keyProvider;
    public final Consumer poster;
    public final RecyclerView.Adapter adapter;

    public k_2(i_2 keyProvider, Consumer poster, g_2 tracker, RecyclerView.Adapter adapter) {
        this.keyProvider = keyProvider;
        this.poster = poster;
        this.adapter = adapter;
        tracker.b.add(this);
    }

    @Override
    public void itemStateChanged(Object key, boolean selected) {
        int position = keyProvider.getPosition(key);
        if (position >= 0) {
            poster.accept((Runnable) () -> adapter.notifyItemChanged(position, "Selection-Changed"));
        }
    }
}
