package threads.server.fragments;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The file list's selection keys: each row's stable id, as a Long. Keys map to positions through
 * the adapter at any time (scope 0, mapped).
 */
public final class FileKeyProvider {
    public final int mScope = 0;
    public final RecyclerView.Adapter adapter;

    public FileKeyProvider(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public Long getKey(int position) {
        return adapter.getItemId(position);
    }

    public int getPosition(Object key) {
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (key.equals(adapter.getItemId(position))) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
