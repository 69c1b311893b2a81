/*
 * Click listener that copies its text to the clipboard as plain text labelled with the multiaddrs
 * string; it ignores kind and which button was pressed.
 */
package dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import threads.server.R;
import threads.server.fragments.FilesFragment;

/**
 * Dialog buttons merged by kind; 1 puts the text on the clipboard.
 */
public final class CopyClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FilesFragment fragment;
    public final String text;

    public CopyClickListener(int kind, FilesFragment fragment, String text) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requireContext throws when the fragment is not attached, so the click must arrive while
        // it still is.
        ClipboardManager clipboard = fragment.requireContext().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(fragment.getString(R.string.multiaddrs), text));
    }
}
