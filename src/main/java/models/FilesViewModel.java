package models;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.FileStore;

import pages.PageRecord;

/**
 * The file list's state: fileAction says whether the add button shows, state is the id of the
 * directory shown (0 is the root), and updateFileContent gets a value whenever pages were added or
 * deleted. The store is read and written on the executor, never on the main thread; its name
 * record is published there first.
 */
public class FilesViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> fileAction = new MutableLiveData<>(true);
    public final MutableLiveData<Long> updateFileContent = new MutableLiveData<>();
    public final MediatorLiveData<Long> state = new MediatorLiveData<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FilesViewModel(Application application) {
        super(application);
        state.setValue(0L);
        // the root's name record, under the store's own name, before any page is added at the root
        executor.execute(() -> {
            FileStore store = FileStore.getInstance(application);
            store.publish(store.ipnsName);
        });
    }

    public LiveData<List<PageRecord>> getChildren(long parent) {
        MutableLiveData<List<PageRecord>> children = new MutableLiveData<>();
        Application application = getApplication();
        executor.execute(() -> children.postValue(
                FileStore.getInstance(application).pageStore.getChildren(parent)));
        return children;
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
