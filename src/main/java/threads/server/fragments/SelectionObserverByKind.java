/*
 * Routes selection tracker callbacks by kind to one owner. Kind 0 treats the owner as a
 * ResetManager and calls its reset handlers when the selection is cleared. Kind 1 treats it as a
 * FilesFragment and keeps its action mode in step with each change or restore. Any other kind
 * ignores every callback.
 */
package threads.server.fragments;

import android.view.ActionMode;

import androidx.recyclerview.selection.DefaultSelectionTracker;
import androidx.recyclerview.selection.ResetManager;
import androidx.recyclerview.selection.SelectionTracker;

import callbacks.FragmentCallback;

/**
 * Selection observers merged by kind: 0 is the reset manager's (a cleared selection resets every
 * gesture part), 1 the file list's (an action mode shows while rows are selected, titled with their
 * count).
 */
public final class SelectionObserverByKind extends SelectionTracker.SelectionObserver {
    public final int kind;
    public final Object owner;

    public SelectionObserverByKind(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSelectionCleared() {
        switch (kind) {
            case 0:
                ((ResetManager) owner).callResetHandlers();
                return;
            default:
                return;
        }
    }

    @Override
    public void onSelectionChanged() {
        switch (kind) {
            case 1:
                updateActionMode((FilesFragment) owner);
                return;
            default:
                return;
        }
    }

    @Override
    public void onSelectionRestored() {
        // A restored selection is handled as a change, so kind 1 rebuilds its action mode after a
        // restore.
        onSelectionChanged();
    }

    /**
     * Starts the action mode only once while rows are selected, retitles it with the selected
     * count on every change, and finishes it when none are left.
     */
    private static void updateActionMode(FilesFragment fragment) {
        DefaultSelectionTracker tracker = fragment.tracker;
        if (tracker.hasSelection()) {
            if (fragment.actionMode == null) {
                fragment.actionMode = fragment.requireActivity()
                        .startActionMode(new FragmentCallback(fragment, 4));
            }
            fragment.actionMode.setTitle(String.valueOf(tracker.mSelection.size()));
        } else if (fragment.actionMode != null) {
            ActionMode actionMode = fragment.actionMode;
            fragment.actionMode = null;
            actionMode.finish();
        }
    }
}
