// Stand-in for the selection builder's runner (minified androidx.fragment.app.z_2, kind 2):
// posts each Runnable on the recycler view.
package androidx.fragment.app;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

public final class z_2 implements Consumer {
    public final RecyclerView recyclerView;
    public final int kind;

    public z_2(RecyclerView recyclerView, int kind) {
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    @Override
    public void accept(Object runnable) {
        recyclerView.post((Runnable) runnable);
    }
}
