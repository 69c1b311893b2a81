package callbacks;

import androidx.lifecycle.Observer;

import java.util.List;

import threads.server.fragments.FilesFragment;

/**
 * The file list's observers, merged by kind: 0 shows or hides the add button, 1 reloads the
 * directory shown after its pages changed, 2 hands the loaded pages to the adapter.
 */
public final class LiveDataObserver implements Observer<Object> {
    public final int kind;
    public final FilesFragment fragment;

    public LiveDataObserver(int kind, FilesFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                fragment.updateFabVisibility((Boolean) value);
                return;
            case 1:
                fragment.filesViewModel.state.setValue(fragment.filesViewModel.state.getValue());
                return;
            default:
                fragment.fileAdapter.updateData((List) value);
        }
    }
}
