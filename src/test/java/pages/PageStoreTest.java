/*
 * Checks page storage over an in-memory Room database. Pages added with a parent id form a tree,
 * which the children, top-level and ancestor queries walk. A page's content id, size and
 * modification time can be set and read back, and deleted pages drop out of every query.
 */
package pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

import app.elnedor.HashType;
import app.elnedor.MultihashDigest;
import core.Cid;
import threads.server.core.files.FileInfoDatabase;
import threads.server.core.files.FileInfoDatabaseTest;

@RunWith(RobolectricTestRunner.class)
public class PageStoreTest {

    /**
     * Inserts a directory record named name under parent and returns the id the database assigns.
     * Parent 0 makes a top-level page, since getAllPages returns only a and b.
     */
    static long add(PageStore store, String name, long parent) {
        return FileInfoDatabaseTest.insert(store.database, new PageRecord(0, name, parent,
                "vnd.android.document/directory", null, 0, null, 1, null, false));
    }

    static List<String> names(List<PageRecord> pages) {
        return pages.stream().map(page -> page.name).toList();
    }

    @Test
    public void pagesFormATree() throws Exception {
        PageStore store = new PageStore(Room.inMemoryDatabaseBuilder(
                RuntimeEnvironment.getApplication(), FileInfoDatabase.class).build());
        // Room rejects queries on the main thread unless they are allowed, so the work runs on
        // another thread. get() waits for it and rethrows any failed assertion wrapped in an
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            long a = add(store, "a", 0);
            long b = add(store, "b", 0);
            long c = add(store, "c", a);
            long d = add(store, "d", c);

            assertEquals(List.of("c"), names(store.getChildren(a)));
            assertEquals(List.of("a", "b"), names(store.getAllPages()));
            // Ancestors run from the top-level page down to the page itself, so d's chain is a, c,
            // d, and a top-level page's chain is just itself.
            assertEquals(List.of("a", "c", "d"), names(store.getAncestors(d)));
            assertEquals(List.of("b"), names(store.getAncestors(b)));

            // Any valid digest serves here, because the content id is only compared back.
            Cid cid = new Cid(MultihashDigest.create(HashType.SHA2_256, new byte[32]), 0x70);
            store.updatePage(c, cid, 42, 7);
            PageRecord page = store.findPage(c);
            assertEquals(cid, store.getPage(c));
            assertEquals(42, page.size);
            assertEquals(7, page.lastModified);
            // a was never updated, so it has no content id.
            assertNull(store.getPage(a));

            // Removing c and d leaves a with no children, and the top-level pages are untouched.
            store.deletePages(c, d);
            assertNull(store.findPage(d));
            assertEquals(List.of(), store.getChildren(a));
            assertEquals(List.of("a", "b"), names(store.getAllPages()));
            return null;
        }).get();
    }
}
