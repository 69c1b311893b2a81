/*
 * Reads and writes FileInfo rows through raw SQL on the Room database, turning each row into a
 * PageRecord. query supplies the shared column list and binds the arguments. findPage and
 * getChildren build on query, and getPage, getAllPages and getAncestors build on those two.
 */
package pages;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;

import core.Cid;
import threads.server.core.files.FileInfoDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pages of the file list in the file database. Every call must run off the main thread.
 */
public final class PageStore {
    public final FileInfoDatabase database;

    public PageStore(FileInfoDatabase database) {
        this.database = database;
    }

    public static PageStore open(Context context) {
        // When the schema changes with no migration, Room drops and recreates the tables, and the
        // stored pages are lost.
        return new PageStore(Room.databaseBuilder(context.getApplicationContext(),
                FileInfoDatabase.class, "files").fallbackToDestructiveMigration().build());
    }

    static PageRecord read(Cursor cursor) {
        try {
            // Column indexes follow the SELECT order in query, so the two must change together. A
            // null cid column becomes a null cid, and any failure decoding the row is rethrown
            // unchecked.
            return new PageRecord(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                    cursor.getString(3), cursor.isNull(4) ? null : Cid.fromBytes(cursor.getBlob(4)),
                    cursor.getLong(5), cursor.getString(6), cursor.getLong(7),
                    cursor.getString(8), cursor.getInt(9) != 0);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private List<PageRecord> query(String where, Object... args) {
        List<PageRecord> pages = new ArrayList<>();
        // The where clause is appended as text, so findPage and getChildren pass fixed clauses and
        // put values in args, which bind to the placeholders.
        try (Cursor cursor = database.query("SELECT `id`,`name`,`parent`,`mimeType`,`cid`,`size`,"
                + "`uri`,`lastModified`,`work`,`deleting` FROM `FileInfo` WHERE " + where, args)) {
            while (cursor.moveToNext()) {
                pages.add(read(cursor));
            }
        }
        return pages;
    }

    /**
     * The cid of a page, or null.
     */
    public Cid getPage(long id) {
        PageRecord page = findPage(id);
        return page == null ? null : page.cid;
    }

    public PageRecord findPage(long id) {
        List<PageRecord> pages = query("`id` = ?", id);
        return pages.isEmpty() ? null : pages.get(0);
    }

    public List<PageRecord> getChildren(long parent) {
        return query("`parent` = ?", parent);
    }

    /**
     * The pages of the root directory, which the published name record links.
     */
    public List<PageRecord> getAllPages() {
        return getChildren(0L);
    }

    /**
     * The path to a page: its ancestors from the top level down, then the page itself.
     */
    public List<PageRecord> getAncestors(long id) {
        List<PageRecord> ancestors = new ArrayList<>();
        PageRecord page = findPage(id);
        while (page != null) {
            ancestors.add(page);
            // The walk stops at a parent of 0 or below, or at a missing row. For page 9 under page
            // 4 under the root, the list is built as 9, 4 and reversed to 4, 9.
            page = page.parent > 0 ? findPage(page.parent) : null;
        }
        Collections.reverse(ancestors);
        return ancestors;
    }

    public void updatePage(long id, Cid cid, long size, long time) {
        // The cid must not be null, because its bytes are taken before binding.
        database.execute("UPDATE `FileInfo` SET `cid` = ?, `size` = ?, `lastModified` = ? "
                + "WHERE `id` = ?", cid.toBytes(), size, time, id);
    }

    public void deletePages(long... ids) {
        Object[] args = Arrays.stream(ids).boxed().toArray();
        // There is one placeholder per id: ids 3 and 7 give IN (?,?).
        database.execute("DELETE FROM `FileInfo` WHERE `id` IN ("
                + String.join(",", Collections.nCopies(ids.length, "?")) + ")", args);
    }
}
