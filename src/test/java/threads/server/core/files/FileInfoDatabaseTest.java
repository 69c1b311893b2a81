/*
 * Checks that pages written through PageWriter's generated insert adapter get increasing row ids.
 * It also checks that they read back intact through PageStore and are gone after clearAllTables.
 * The insert helper is public and static and needs only the database.
 */
package threads.server.core.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import pages.PageRecord;
import pages.PageStore;
import pages.PageWriter;

@RunWith(RobolectricTestRunner.class)
public class FileInfoDatabaseTest {

    /**
     * Inserts the way FileStore.addFile does, through pageWriter()'s adapter.
     */
    public static long insert(FileInfoDatabase database, PageRecord page) {
        PageWriter writer = database.pageWriter();
        // The acquired statement is released in finally even when binding or execution throws,
        // which lets the adapter reuse it.
        SupportSQLiteStatement statement = writer.insertAdapter.acquire();
        try {
            writer.insertAdapter.bind(statement, page);
            // Returns the new rowid, which the test then uses as the page id.
            return statement.executeInsert();
        } finally {
            writer.insertAdapter.release(statement);
        }
    }

    @Test
    public void insertGetsNewIdsAndClearAllTablesEmptiesFileInfo() throws Exception {
        FileInfoDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
                FileInfoDatabase.class).build();
        PageStore store = new PageStore(database);
        Executors.newSingleThreadExecutor().submit(() -> {
            // An id of 0 lets the database assign the row id, so first and second come out
            // positive and increasing.
            long first = insert(database, new PageRecord(0, "a", 0, "text/plain", null, 1, null, 5, null, false));
            long second = insert(database, new PageRecord(0, "b", 0, "text/plain", null, 2, "content://x/b", 6, null, false));
            assertTrue(first > 0 && second > first);
            PageRecord page = store.findPage(second);
            assertEquals("b", page.name);
            assertEquals("content://x/b", page.uri);
            // A page inserted without a cid reads back with a null cid.
            assertNull(page.cid);
            database.clearAllTables();
            assertTrue(store.getAllPages().isEmpty());
            return null;
        }).get();
    }
}
