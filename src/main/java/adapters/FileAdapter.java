/*
 * Keeps its own copy of the page list, which updateData replaces as a whole. The RecyclerView
 * reads the row count, ids and rows from that copy. Each bind also reads the selection tracker, so
 * the owner must assign selectionTracker before the first row is bound.
 */
package adapters;

import android.content.Context;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.files.FileStore;

import callbacks.FragmentCallback;

import pages.PageRecord;

import threads.server.R;

import androidx.recyclerview.selection.DefaultSelectionTracker;

/**
 * The file list's rows: icon, name and size of each page. A page's id is its row's stable id and
 * its selection key; a selected row is shown activated. A tap hands the row's page to the callback.
 */
public final class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    public final Context context;
    public final FragmentCallback callback;
    public final ArrayList<PageRecord> pages = new ArrayList<>();
    /**
     * The constructor leaves this unset; onBindViewHolder calls it on every bind.
     */
    public DefaultSelectionTracker selectionTracker;

    public FileAdapter(Context context, FragmentCallback callback) {
        this.context = context;
        this.callback = callback;
        // With stable ids, a row's identity and selection key follow its page id rather than its
        // position, so they survive updateData reloading the list in a new order.
        setHasStableIds(true);
    }

    public void updateData(List<PageRecord> list) {
        pages.clear();
        pages.addAll(list);
        // The whole list may change, so every row is rebound.
        notifyDataSetChanged();
    }

    public static boolean isDirectory(PageRecord page) {
        // Only the directory MIME type counts as a folder; a null or other mimeType makes equals
        // return false, so the page is shown as a file.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(page.mimeType);
    }

    @Override
    public long getItemId(int position) {
        // Page ids must be unique in the list, or two rows would share a stable id and a selection
        // key.
        return pages.get(position).id;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PageRecord page = pages.get(position);
        boolean directory = isDirectory(page);
        holder.icon.setImageResource(directory ? R.drawable.ic_folder : R.drawable.ic_file);
        holder.name.setText(page.name);
        // A directory row sets an empty string instead of skipping the call, so a recycled holder
        // does not keep a previous file's size.
        holder.size.setText(directory ? "" : FileStore.formatSize(page));
        // The activated state is recomputed on every bind, because a recycled view may have
        // belonged to a selected row.
        holder.itemView.setActivated(selectionTracker.isSelected(page.id));
        // FragmentCallback.onClick reads the page back from this tag, so every row shares one
        // listener.
        holder.itemView.setTag(page);
        holder.itemView.setOnClickListener(callback);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView size;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.file_icon);
            name = view.findViewById(R.id.file_name);
            size = view.findViewById(R.id.file_size);
        }
    }
}
