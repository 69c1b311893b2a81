/*
 * Room insertion adapter that binds a PageRecord's fields, in column order, to a prepared INSERT
 * into FileInfo. Nullable fields bind NULL when null. A clash with an existing row aborts the
 * insert.
 */
package support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import pages.PageRecord;

/**
 * Inserts a PageRecord into FileInfo. An id of 0 binds NULL, so the row gets a new id.
 */
public final class InsertAdapter extends EntityInsertionAdapter<PageRecord> {

    public InsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, letting the database assign the row id.
        return "INSERT OR ABORT INTO `FileInfo` (`id`,`name`,`parent`,`mimeType`,`cid`,`size`,"
                + "`uri`,`lastModified`,`work`,`deleting`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, PageRecord page) {
        statement.bindLong(1, page.id);
        statement.bindString(2, page.name);
        statement.bindLong(3, page.parent);
        statement.bindString(4, page.mimeType);
        // cid is stored as its byte form, and a missing cid becomes NULL.
        if (page.cid == null) {
            statement.bindNull(5);
        } else {
            statement.bindBlob(5, page.cid.toBytes());
        }
        statement.bindLong(6, page.size);
        if (page.uri == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, page.uri);
        }
        statement.bindLong(8, page.lastModified);
        if (page.work == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, page.work);
        }
        // SQLite has no boolean type, so deleting is stored as 1 or 0.
        statement.bindLong(10, page.deleting ? 1 : 0);
    }
}
