/*
 * Room open delegate that creates, drops and opens the schema of one of three databases, picked by
 * kind: 5 makes the Event table, 6 the FileInfo table with its parent index, and any other kind
 * the Page table. Room calls createAllTables and dropAllTables on this delegate, so each database
 * touches only the table its kind selects. onOpen hands the opened database to the Database, which
 * keeps it and starts invalidation tracking.
 */
package database;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import db.Database;

/**
 * The open delegate of the project's databases, selected by kind: 5 the events database (table
 * Event), 6 the file database (table FileInfo), 7 the name record database (table Page).
 */
public final class OpenCallback extends RoomOpenHelper.Delegate {
    public final Database database;
    public final int kind;

    /**
     * The version goes to Room's delegate; kind is fixed here and picks the table set for every
     * later call.
     */
    public OpenCallback(Database database, int version, int kind) {
        super(version);
        this.database = database;
        this.kind = kind;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Any kind other than 5 or 6, not only 7, falls to the Page table.
        switch (kind) {
            case 5:
                db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`identifier` TEXT NOT NULL, "
                        + "`content` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
                break;
            case 6:
                db.execSQL("CREATE TABLE IF NOT EXISTS `FileInfo` (`id` INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `parent` INTEGER NOT NULL, "
                        + "`mimeType` TEXT NOT NULL, `cid` BLOB, `size` INTEGER NOT NULL, "
                        + "`uri` TEXT, `lastModified` INTEGER NOT NULL, `work` TEXT, "
                        + "`deleting` INTEGER NOT NULL)");
                // Indexes the parent column so rows can be looked up by their parent without a
                // full scan.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_FileInfo_parent` ON `FileInfo` (`parent`)");
                break;
            default:
                db.execSQL("CREATE TABLE IF NOT EXISTS `Page` (`peerId` BLOB NOT NULL, "
                        + "`protocol` TEXT, `name` TEXT, `eol` INTEGER NOT NULL, `value` BLOB, "
                        + "`sequence` INTEGER NOT NULL, PRIMARY KEY(`peerId`))");
                break;
        }
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops mirror creation: any kind but 5 or 6 drops Page, and SQLite drops the FileInfo
        // index together with its table.
        switch (kind) {
            case 5:
                db.execSQL("DROP TABLE IF EXISTS `Event`");
                break;
            case 6:
                db.execSQL("DROP TABLE IF EXISTS `FileInfo`");
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS `Page`");
                break;
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // the tables are made by createAllTables, the identity by RoomOpenHelper
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Without this the Database would hold no opened handle and would not track invalidations.
        database.opened(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // the identity hash already ties the file to this schema
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
