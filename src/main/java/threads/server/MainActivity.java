/*
 * Hosts the files fragment and takes over Back: while the fragment has parent directories saved,
 * Back pops one into the view model's state.
 */
package threads.server;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import threads.server.fragments.FilesFragment;

/**
 * Shows the file list. Back first returns to the directory the list came from (the fragment's
 * parents), then leaves.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FilesFragment fragment = (FilesFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if (fragment != null && !fragment.parents.isEmpty()) {
                    // The popped parent id becomes the view model's state, and the list follows
                    // it.
                    fragment.filesViewModel.state.setValue((Long) fragment.parents.pop());
                } else {
                    // Disabling this callback before re-dispatching lets Back fall through to the
                    // default action instead of looping back here.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }
}
