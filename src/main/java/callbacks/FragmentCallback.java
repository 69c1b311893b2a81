/*
 * Implements four listener interfaces in one class, with the fragment deciding which kind each
 * instance serves; of these methods, only onActivityResult checks kind. Imports run on the view
 * model's executor: each document is read, hashed, stored as a block, recorded under the current
 * directory and linked to the root. A timestamp is then posted to updateFileContent. Row taps
 * change the view model's state to move into a directory. The delete action copies the selected
 * ids, then updates and deletes their records in the background.
 */
package callbacks;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.navigation.NavigationBarView;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import adapters.FileAdapter;

import app.elnedor.HashType;
import app.elnedor.MultihashDigest;
import app.files.FileStore;

import core.Cid;

import data.Blockstore;

import events.EventLogger;
import events.LogEvent;

import models.FilesViewModel;

import pages.PageRecord;

import threads.server.R;
import threads.server.fragments.FilesFragment;

/**
 * The file list's callbacks, merged by kind: 0 and 1 receive activity results (1 imports the
 * picked documents into the directory shown), 2 the rail's items, 3 a tap on a row (a directory
 * opens), 4 the action mode over the selected rows (delete).
 */
public final class FragmentCallback implements ActivityResultCallback<ActivityResult>,
        NavigationBarView.OnItemSelectedListener, View.OnClickListener, ActionMode.Callback {
    public final FilesFragment fragment;
    public final int kind;

    public FragmentCallback(FilesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Kind 0 results, cancelled pickers and results without data are ignored here.
        if (kind != 1 || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Intent data = result.getData();
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multi-document pick arrives as ClipData and a single one only as getData, so both
        // forms are read.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The application context is taken because the work outlives this call and runs on another
        // thread.
        Context context = fragment.requireContext().getApplicationContext();
        FilesViewModel viewModel = fragment.filesViewModel;
        // The target directory is read on the calling thread before the work is queued, so files
        // go to the directory shown at pick time even if the user navigates meanwhile.
        long parent = viewModel.state.getValue();
        viewModel.executor.execute(() -> {
            FileStore fileStore = FileStore.getInstance(context);
            for (Uri uri : uris) {
                try {
                    String name = FileStore.getDisplayName(context, uri);
                    long size = FileStore.getFileSize(context, uri);
                    String mimeType = context.getContentResolver().getType(uri);
                    // When the resolver reports no type, application/octet-stream is used.
                    long idx = fileStore.addFile(parent, size, uri,
                            mimeType == null ? "application/octet-stream" : mimeType, name,
                            contentCid(context, uri, fileStore.resolver.blockstore));
                    fileStore.linkToRoot(idx);
                } catch (Throwable throwable) {
                    EventLogger.getInstance(context).log(new LogEvent("WARNING", uri.toString()));
                }
            }
            // postValue is used because this runs on the executor's thread; the timestamp is
            // posted once after all documents, whether or not any import failed.
            viewModel.updateFileContent.postValue(System.currentTimeMillis());
        });
    }

    /**
     * The raw-leaf cid (codec 0x55) of the document's bytes, which go into the block store under it.
     */
    private static Cid contentCid(Context context, Uri uri, Blockstore blockstore) throws Exception {
        byte[] bytes;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // The whole document is read into memory and stored as a single block.
            bytes = input.readAllBytes();
        }
        Cid cid = new Cid(new MultihashDigest(HashType.SHA2_256,
                MessageDigest.getInstance("SHA-256").digest(bytes)), 0x55);
        blockstore.put(cid, bytes);
        return cid;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_files) {
            fragment.openFilePicker();
        } else if (item.getItemId() == R.id.action_multiaddrs) {
            fragment.showMultiaddrs();
        }
        // Returning true marks any item as handled, including items other than these two.
        return true;
    }

    @Override
    public void onClick(View view) {
        PageRecord page = (PageRecord) view.getTag();
        // While any row is selected, taps do not navigate; taps on files never do.
        if (fragment.tracker.hasSelection() || !FileAdapter.isDirectory(page)) {
            return;
        }
        FilesViewModel viewModel = fragment.filesViewModel;
        // The current directory is pushed onto fragment.parents before switching, so it can be
        // restored later.
        fragment.parents.push(viewModel.state.getValue());
        viewModel.state.setValue(page.id);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_files_action, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_delete) {
            return false;
        }
        // The ids are copied on this thread, because clearSelection below empties the selection
        // before the background task runs.
        long[] ids = new long[fragment.tracker.mSelection.size()];
        Iterator iterator = fragment.tracker.mSelection.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            ids[i] = (Long) iterator.next();
        }
        Context context = fragment.requireContext().getApplicationContext();
        FilesViewModel viewModel = fragment.filesViewModel;
        viewModel.executor.execute(() -> {
            FileStore fileStore = FileStore.getInstance(context);
            // the links leave their directories and the name record before the rows go
            for (long id : ids) {
                fileStore.updateRecord(id);
            }
            fileStore.delete(ids);
            viewModel.updateFileContent.postValue(System.currentTimeMillis());
        });
        fragment.tracker.clearSelection();
        // The selection is cleared right away, while the deletion finishes in the background.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the fragment's reference and the selection lets a new action mode start
        // cleanly, however this one was closed.
        fragment.actionMode = null;
        fragment.tracker.clearSelection();
    }
}
