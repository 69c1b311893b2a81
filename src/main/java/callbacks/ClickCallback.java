package callbacks;

import android.view.View;

import threads.server.fragments.FilesFragment;

/**
 * The add buttons, merged by kind: 0 the extended one, 1 the small one; both open the file picker.
 */
public final class ClickCallback implements View.OnClickListener {
    public final FilesFragment fragment;
    public final int kind;

    public ClickCallback(FilesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.openFilePicker();
    }
}
