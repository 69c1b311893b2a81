package threads.server.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.files.FileStore;
import threads.server.MainActivity;
import threads.server.R;

@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {

    /** Documents of a picker: names "<n>.txt" with n bytes each. */
    public static final class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            String n = uri.getLastPathSegment();
            cursor.addRow(new Object[]{n + ".txt", Long.parseLong(n)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static FilesFragment fragmentOf(Activity activity) {
        return (FilesFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** Lets the store's executor and the main thread run until the list is loaded. */
    private static void settle(FilesFragment fragment) throws Exception {
        for (int i = 0; i < 3; i++) {
            fragment.filesViewModel.executor.submit(() -> null).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 480, 800);
    }

    private static List<String> rows(FilesFragment fragment) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.file_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.file_size)).getText());
        }
        return rows;
    }

    private static View row(FilesFragment fragment, String name) {
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.file_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + rows(fragment));
    }

    private static void touch(RecyclerView list, View row, int action, long down) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = row.getLeft() + row.getWidth() / 2f;
        coords.y = row.getTop() + row.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, 0, 0);
        list.dispatchTouchEvent(event);
    }

    private static void longPress(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        touch(list, row, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, row, MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        touch(list, row, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(list, row, MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedFilesBecomeRowsAndDirectoriesOpenAndGoBack() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "picker");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        FileStore store = FileStore.getInstance(controller.get());
        long docs = fragment.filesViewModel.executor.submit(() -> store.createDirectory(0L, "docs")).get();
        fragment.filesViewModel.executor.submit(() -> store.createDirectory(docs, "inner")).get();
        fragment.filesViewModel.updateFileContent.setValue(0L);
        settle(fragment);
        // browse: the directory opens
        row(fragment, "docs").performClick();
        settle(fragment);
        assertEquals(List.of("inner|"), rows(fragment));

        // add: the picker is asked for any number of openable documents of any type
        fragment.extendedFloatingActionButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        Intent intent = request.intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertEquals("*/*", intent.getType());
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertTrue(intent.getBooleanExtra(DocumentsContract.EXTRA_EXCLUDE_SELF, false));
        assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri small = Uri.parse("content://picker/12");
        Uri large = Uri.parse("content://picker/1500");
        shadowOf(controller.get().getContentResolver()).registerInputStream(small, new ByteArrayInputStream(new byte[12]));
        shadowOf(controller.get().getContentResolver()).registerInputStream(large, new ByteArrayInputStream(new byte[1500]));
        ClipData clip = ClipData.newRawUri("", small);
        clip.addItem(new ClipData.Item(large));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, picked);
        settle(fragment);
        assertEquals(List.of("inner|", "12.txt|12 B", "1500.txt|1.5 KB"), rows(fragment));

        // browse: deeper, then back twice
        row(fragment, "inner").performClick();
        settle(fragment);
        assertEquals(List.of(), rows(fragment));
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle(fragment);
        assertEquals(3, rows(fragment).size());
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle(fragment);
        row(fragment, "docs");
    }

    @Test
    public void longPressSelectsTapsToggleTheSelectionSurvivesAndDeletes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        FileStore store = FileStore.getInstance(controller.get());
        long dir = fragment.filesViewModel.executor.submit(() -> store.createDirectory(0L, "selection")).get();
        long a = fragment.filesViewModel.executor.submit(() -> store.createDirectory(dir, "a")).get();
        long b = fragment.filesViewModel.executor.submit(() -> store.createDirectory(dir, "b")).get();
        fragment.filesViewModel.updateFileContent.setValue(0L);
        settle(fragment);
        row(fragment, "selection").performClick();
        settle(fragment);
        RecyclerView list = fragment.recyclerView;

        longPress(list, list.getChildAt(0));
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(a));
        assertTrue(list.getChildAt(0).isActivated());
        assertEquals("1", fragment.actionMode.mode.getTitle().toString());
        // the long press neither opened the directory
        assertEquals(2, rows(fragment).size());

        tap(list, list.getChildAt(1));
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(b));
        assertEquals("2", fragment.actionMode.mode.getTitle().toString());
        tap(list, list.getChildAt(1));
        assertFalse(fragment.tracker.isSelected(b));

        controller.recreate();
        fragment = fragmentOf(controller.get());
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(a));
        assertTrue(fragment.recyclerView.getChildAt(0).isActivated());
        assertNotNull(fragment.actionMode);

        fragment.actionMode.mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle(fragment);
        assertEquals(List.of("b|"), rows(fragment));
        assertNull(fragment.actionMode);
    }

    @Test
    public void multiaddrsAreShownAndCopied() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        StringBuilder expected = new StringBuilder();
        for (Object address : FileStore.getInstance(controller.get()).host.getMultiaddrs()) {
            expected.append('\n').append(address).append('\n');
        }
        fragment.showMultiaddrs();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(expected.toString(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
        assertEquals(expected.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void theRailShowsFrom600dpOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        assertEquals(View.GONE, fragment.navigationRail.getVisibility());
        assertEquals(View.VISIBLE, fragment.extendedFloatingActionButton.getVisibility());
        fragment.filesViewModel.fileAction.setValue(false);
        assertEquals(View.GONE, fragment.extendedFloatingActionButton.getVisibility());
        fragment.filesViewModel.fileAction.setValue(true);

        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, fragment.navigationRail.getVisibility());
        assertEquals(View.GONE, fragment.extendedFloatingActionButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.floatingActionButton.getVisibility());
    }
}
