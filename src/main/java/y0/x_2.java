package y0;

import threads.server.fragments.FilesFragment;

import callbacks.FragmentCallback;

/**
 * Selection observers merged by kind: 0 is the reset manager's (a cleared selection resets every
 * gesture part), 1 the file list's (an action mode shows while rows are selected, titled with their
 * count).
 */
public final class x_2 extends c0_2 {
    public final int kind;
    public final Object owner;

    public x_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void selectionCleared() {
        switch (kind) {
            case 0:
                ((y_2) owner).resetAll();
                return;
            default:
                return;
        }
    }

    @Override
    public void selectionChanged() {
        switch (kind) {
            case 1:
                updateActionMode((FilesFragment) owner);
                return;
            default:
                return;
        }
    }

    @Override
    public void d() {
        selectionChanged();
    }

    private static void updateActionMode(FilesFragment fragment) {
        g_2 tracker = fragment.tracker;
        if (tracker.hasSelection()) {
            if (fragment.actionMode == null) {
                fragment.actionMode = new f.c_2(fragment.requireActivity()
                        .startActionMode(new FragmentCallback(fragment, 4)));
            }
            fragment.actionMode.mode.setTitle(String.valueOf(tracker.a.size()));
        } else if (fragment.actionMode != null) {
            f.c_2 actionMode = fragment.actionMode;
            fragment.actionMode = null;
            actionMode.a();
        }
    }
}
