/*
 * Drives MainActivity and its FilesFragment under Robolectric against a fresh FileStore for each
 * test. It covers listing pages, navigating into directories and back, and picking documents from
 * a fake content provider. It also covers touch selection with an action mode that survives
 * recreation, deletion that removes links from parent directories and the root, the multiaddr
 * dialog, and the width-dependent navigation rail. Store calls go through one worker thread via
 * run(). settle() drains the view model's executor and the main looper, then lays out the list so
 * that rows() can read its children.
 */
package threads.server.fragments;

import static org.junit.Assert.assertArrayEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.elnedor.HashType;
import app.elnedor.MultihashDigest;
import app.files.FileStore;
import app.files.FileStoreTest;
import core.Cid;
import events.EventBus;
import pages.PageRecord;
import service.NodeService;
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
            // Every document reports text/plain, whatever the uri.
            return "text/plain";
        }

        /**
         * Writes are not supported: the provider only answers queries and types.
         */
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

    /**
     * One static worker thread is shared by all tests, so store calls run off the main thread and
     * in the order they are submitted.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    FileStore store;

    @Before
    public void newStore() {
        // one store per test, in the test's own application
        FileStore.instance = null;
        // Clearing both singletons makes getInstance build a new store and bus inside this test's
        // application instead of reusing those of an earlier test.
        EventBus.instance = null;
        store = FileStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeStore() {
        // Closes the network host started with this test's store.
        store.host.close();
    }

    /**
     * Runs the callable on the worker and blocks for its result; an exception comes back wrapped
     * in ExecutionException.
     */
    static <T> T run(Callable<T> callable) throws Exception {
        return worker.submit(callable).get();
    }

    /**
     * The fragment is looked up in the activity's fragment_container.
     */
    private static FilesFragment fragmentOf(Activity activity) {
        return (FilesFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** Lets the store's executor and the main thread run until the list is loaded. */
    private static void settle(FilesFragment fragment) throws Exception {
        // Each of the three rounds waits for queued executor work and then runs the tasks posted
        // to the main thread, so a load that hops from the executor to the main thread and back
        // can finish.
        for (int i = 0; i < 3; i++) {
            fragment.filesViewModel.executor.submit(() -> null).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView attaches its row views only after measure and layout, so a fixed 480 by 800
        // frame is forced before the rows are read.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 480, 800);
    }

    /**
     * Each row becomes "name|size"; directories show an empty size, as in "docs|".
     */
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
        // The error lists the visible rows, so a missing name shows what was there instead.
        throw new AssertionError(name + " not in " + rows(fragment));
    }

    /**
     * Sends a single-finger event at the centre of the row; the caller passes the same down time
     * for DOWN and UP so that they form one gesture.
     */
    private static void touch(RecyclerView list, View row, int action, long down) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = row.getLeft() + row.getWidth() / 2f;
        coords.y = row.getTop() + row.getHeight() / 2f;
        // One pointer, no meta or button state, precision 1 on both axes, and device, edge flags,
        // source and flags all 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, 0, 0);
        list.dispatchTouchEvent(event);
    }

    /** A finger held on a row for the given time. */
    private static void press(RecyclerView list, View row, long millis) {
        long down = SystemClock.uptimeMillis();
        touch(list, row, MotionEvent.ACTION_DOWN, down);
        // Advancing the paused looper's clock by millis lets the long-press callback fire when
        // millis exceeds the long-press timeout; 50 ms gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(list, row, MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheStoresPagesWhichOpenAndBackReturns() throws Exception {
        // the first start publishes the root's name record; pages then go into the store
        settle(fragmentOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // createDirectory returns the new page id; parent 0L holds the top-level pages.
        long docs = run(() -> store.createDirectory(0L, "docs"));
        run(() -> store.createDirectory(docs, "inner"));
        // This second activity starts only after the pages exist, so its first load must show
        // them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        settle(fragment);
        assertEquals(List.of("docs|"), rows(fragment));
        // Tapping a directory row opens it; the empty inner directory then shows no rows.
        row(fragment, "docs").performClick();
        settle(fragment);
        assertEquals(List.of("inner|"), rows(fragment));
        row(fragment, "inner").performClick();
        settle(fragment);
        assertEquals(List.of(), rows(fragment));
        // Each back press goes up one level, from inner to docs and then to the top.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle(fragment);
        assertEquals(List.of("inner|"), rows(fragment));
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle(fragment);
        assertEquals(List.of("docs|"), rows(fragment));
    }

    @Test
    public void pickedDocumentsBecomeRowsAndNoPickerLogsAWarning() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "picker");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        fragment.extendedFloatingActionButton.performClick();
        // The FAB only starts the picker for a result; the intent's extras are checked before a
        // result is fed back.
        Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertEquals("*/*", intent.getType());
        assertArrayEquals(new String[]{"*/*"}, intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertTrue(intent.getBooleanExtra(DocumentsContract.EXTRA_EXCLUDE_SELF, false));
        assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri small = Uri.parse("content://picker/12");
        Uri large = Uri.parse("content://picker/1500");
        // The provider serves no file content, so the content resolver is given the bytes for each
        // uri directly.
        shadowOf(controller.get().getContentResolver()).registerInputStream(small, new ByteArrayInputStream(new byte[12]));
        shadowOf(controller.get().getContentResolver()).registerInputStream(large, new ByteArrayInputStream(new byte[1500]));
        // Two items in the clip data make a pick of several documents, the form a picker allowing
        // multiple selection returns.
        ClipData clip = ClipData.newRawUri("", small);
        clip.addItem(new ClipData.Item(large));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, picked);
        settle(fragment);
        // The 12-byte and 1500-byte documents show as 12 B and 1.5 KB.
        assertEquals(List.of("12.txt|12 B", "1500.txt|1.5 KB"), rows(fragment));
        // a peer fetches the picked bytes, and they hash to the page's cid
        PageRecord page = run(() -> store.pageStore.getChildren(0L)).get(0);
        // The bytes fetched for the page's cid are hashed with SHA-256 and wrapped in a Cid, which
        // must equal the cid stored on the page.
        assertEquals(page.cid, new Cid(new MultihashDigest(HashType.SHA2_256, MessageDigest.getInstance("SHA-256")
                .digest(FileStoreTest.fetch(store, page.cid))), 0x55));

        // With activity checking on, starting an intent that no activity can handle throws
        // ActivityNotFoundException, which the fragment records as a WARNING event.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fragment.extendedFloatingActionButton.performClick();
        EventBus bus = EventBus.create(controller.get());
        // Submitting and awaiting an empty task lets work queued on the bus executor run before
        // the event is read.
        bus.executor.submit(() -> null).get();
        assertEquals(controller.get().getString(R.string.no_activity_found_to_handle_uri),
                run(() -> bus.database.eventDao().getEvent("WARNING")).content);
    }

    @Test
    public void longPressSelectsTapsToggleTheSelectionSurvivesAndDeletes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        settle(fragment);
        long a = run(() -> store.createDirectory(0L, "a"));
        long b = run(() -> store.createDirectory(0L, "b"));
        // The pages were created after the first settle, so setting updateFileContent to 0L makes
        // the root list load again.
        fragment.filesViewModel.updateFileContent.setValue(0L);
        settle(fragment);
        RecyclerView list = fragment.recyclerView;

        // A press longer than the long-press timeout starts selection on row 0, which is a,
        // activates its view and opens an action mode titled with the count.
        press(list, list.getChildAt(0), ViewConfiguration.getLongPressTimeout() + 100);
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(a));
        assertTrue(list.getChildAt(0).isActivated());
        assertEquals("1", fragment.actionMode.getTitle().toString());
        // the long press neither opened the directory
        assertEquals(2, rows(fragment).size());

        // Once a selection exists, a short tap toggles a row instead of opening it, so b is added
        // and the title becomes 2.
        press(list, list.getChildAt(1), 50);
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(b));
        assertEquals("2", fragment.actionMode.getTitle().toString());
        // A second tap on b removes it again, and the tracker shows this at once, without a
        // settle.
        press(list, list.getChildAt(1), 50);
        assertFalse(fragment.tracker.isSelected(b));

        // After recreation the new fragment restores the selection of a, its activated row and the
        // action mode.
        controller.recreate();
        fragment = fragmentOf(controller.get());
        settle(fragment);
        assertTrue(fragment.tracker.isSelected(a));
        assertTrue(fragment.recyclerView.getChildAt(0).isActivated());
        assertNotNull(fragment.actionMode);

        // The delete menu item removes the selected pages and finishes the action mode.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle(fragment);
        assertEquals(List.of("b|"), rows(fragment));
        assertNull(fragment.actionMode);
    }

    /**
     * Adds a 3-byte text/plain page under parent with the empty directory's cid as its content,
     * links it to the root, and returns its id.
     */
    private long addFile(long parent, String name) throws Exception {
        return run(() -> {
            long id = store.addFile(parent, 3, null, "text/plain", name, NodeService.emptyDirectory(store.resolver).cid);
            store.linkToRoot(id);
            return id;
        });
    }

    @Test
    public void deletedRowsLeaveTheirDirectoriesAndTheNameRecord() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        settle(fragment);
        long docs = run(() -> store.createDirectory(0L, "docs"));
        run(() -> store.createDirectory(docs, "inner"));
        addFile(docs, "a.txt");
        addFile(0L, "plan.doc");
        fragment.filesViewModel.updateFileContent.setValue(0L);
        settle(fragment);
        RecyclerView list = fragment.recyclerView;

        // a file inside a directory
        row(fragment, "docs").performClick();
        settle(fragment);
        press(list, row(fragment, "a.txt"), ViewConfiguration.getLongPressTimeout() + 100);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle(fragment);
        // Deleting a.txt from docs leaves only inner among the links of the docs directory node.
        assertEquals(List.of("inner"), FileStoreTest.links(store, run(() -> store.pageStore.getPage(docs))));

        // a top-level file and a directory with a child
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle(fragment);
        press(list, row(fragment, "plan.doc"), ViewConfiguration.getLongPressTimeout() + 100);
        // With selection active, this short tap adds docs to plan.doc, so both go in one delete.
        press(list, row(fragment, "docs"), 50);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle(fragment);
        assertEquals(List.of(), rows(fragment));
        // The root directory node keeps no links once both are gone, including docs with its
        // child.
        assertEquals(List.of(), FileStoreTest.links(store, FileStoreTest.root(store)));
        // Adding a file again under a deleted name succeeds and gets its own page.
        long again = addFile(0L, "plan.doc");
        assertEquals("plan.doc", run(() -> store.pageStore.findPage(again)).name);
    }

    @Test
    public void multiaddrsAreShownAndCopied() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FilesFragment fragment = fragmentOf(controller.get());
        StringBuilder expected = new StringBuilder();
        // The dialog message is each multiaddr with a newline before and after it.
        for (Object address : store.host.getMultiaddrs()) {
            expected.append('\n').append(address).append('\n');
        }
        fragment.showMultiaddrs();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(expected.toString(), shadowOf(dialog).getMessage().toString());
        // The neutral button copies the same text to the clipboard; the positive button then
        // closes the dialog.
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
        // At 320dp wide the rail is hidden and the extended FAB shows, but only while fileAction
        // is true.
        assertEquals(View.GONE, fragment.navigationRail.getVisibility());
        assertEquals(View.VISIBLE, fragment.extendedFloatingActionButton.getVisibility());
        fragment.filesViewModel.fileAction.setValue(false);
        assertEquals(View.GONE, fragment.extendedFloatingActionButton.getVisibility());
        fragment.filesViewModel.fileAction.setValue(true);

        // Switching to 1024dp wide shows the rail and the plain FAB instead of the extended one,
        // and going back to 320dp reverses this on the same fragment.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, fragment.navigationRail.getVisibility());
        assertEquals(View.GONE, fragment.extendedFloatingActionButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.floatingActionButton.getVisibility());

        RuntimeEnvironment.setQualifiers("w320dp-h640dp");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, fragment.navigationRail.getVisibility());
        assertEquals(View.VISIBLE, fragment.extendedFloatingActionButton.getVisibility());
    }
}
