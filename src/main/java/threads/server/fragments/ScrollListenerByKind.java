package threads.server.fragments;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listeners merged by kind; 3 is the file list's: scrolling down hides the add button,
 * scrolling up shows it again.
 */
public final class ScrollListenerByKind extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public ScrollListenerByKind(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        FilesFragment fragment = (FilesFragment) owner;
        if (dy > 0) {
            fragment.filesViewModel.fileAction.setValue(false);
        } else if (dy < 0) {
            fragment.filesViewModel.fileAction.setValue(true);
        }
    }
}
