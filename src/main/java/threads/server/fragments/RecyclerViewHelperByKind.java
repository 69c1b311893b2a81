package threads.server.fragments;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Per-view helpers of the selection, merged by kind: 0 is the gesture helper's view, 1 the auto
 * scroller's host, 2 the file list's details lookup.
 */
public final class RecyclerViewHelperByKind {
    public final RecyclerView recyclerView;
    public final int kind;

    public RecyclerViewHelperByKind(RecyclerView recyclerView, int kind) {
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    /**
     * The row under the event, with its position and its stable id as the Long key, or null off
     * the rows.
     */
    public Details getItemDetails(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return new Details(position, holder.getItemId());
    }

    public static final class Details {
        public final int position;
        public final Long key;

        public Details(int position, Long key) {
            this.position = position;
            this.key = key;
        }
    }
}
