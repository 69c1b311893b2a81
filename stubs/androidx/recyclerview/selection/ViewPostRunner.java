// Stand-in for the selection builder's runner (kind 2):
// posts each Runnable on the recycler view.
package androidx.recyclerview.selection;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewPostRunner implements Consumer {
    public final RecyclerView recyclerView;
    public final int kind;

    public ViewPostRunner(RecyclerView recyclerView, int kind) {
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    @Override
    public void accept(Object runnable) {
        recyclerView.post((Runnable) runnable);
    }
}
