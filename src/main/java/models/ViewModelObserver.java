package models;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

/**
 * Maps a directory id of the view model's state to the pages in that directory.
 */
public final class ViewModelObserver implements Function<Object, LiveData> {
    public final FilesViewModel viewModel;

    public ViewModelObserver(FilesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public LiveData apply(Object parent) {
        return viewModel.getChildren((Long) parent);
    }
}
