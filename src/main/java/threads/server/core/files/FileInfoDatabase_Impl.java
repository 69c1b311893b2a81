/*
 * Provides the concrete Room database for the FileInfo table, following the same pattern as the
 * events database. It also supports emptying the table through clearAllTables(). That method
 * deletes every row in a transaction, forces a full WAL checkpoint and then compacts the file. The
 * DAO is created lazily, and only once per database object.
 */
package threads.server.core.files;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import database.OpenCallback;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import files.FileInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FileInfoDatabase_Impl extends FileInfoDatabase {
    /**
     * Marked volatile so that the unlocked read in fileInfoDao() sees a fully built DAO once
     * another thread has published it.
     */
    public volatile FileInfoDao _fileInfoDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The callback and the two strings go unchanged to RoomOpenHelper, which is installed as
        // the SQLite callback when the helper is built.
        final RoomOpenHelper _openHelper =
                new RoomOpenHelper(databaseConfiguration, new OpenCallback(this, 2, 6),
                        "de1fb457cc4c78647f15e6e33ad47b54", "bb83ddbcfb25cfc649b73ef931823007");
        final SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        _configBuilder.name(databaseConfiguration.name);
        _configBuilder.callback(_openHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(_configBuilder.build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are declared, so only changes to "FileInfo" reach observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "FileInfo");
    }

    @Override
    public final void clearAllTables() {
        // Refuses to run on the main thread, because the delete, checkpoint and VACUUM below block
        // on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so it commits only if
            // setTransactionSuccessful() is reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `FileInfo`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is always closed; if the DELETE
            // throws, the transaction is rolled back because it was never marked successful.
            super.endTransaction();
            // The full checkpoint writes pending WAL pages into the main file before VACUUM. The
            // cursor the query returns is closed at once so it does not leak.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when inTransaction() returns false.
            if (!_db.inTransaction()) {
                // SQLite rejects VACUUM inside an open transaction, which is the case when
                // clearAllTables() is itself called within an outer transaction.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // FileInfoDao needs no type converters.
        _typeConvertersMap.put(FileInfoDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(Map _map) {
        return new ArrayList<>();
    }

    @Override
    public final FileInfoDao fileInfoDao() {
        // This fast path avoids the lock after the first call.
        if (_fileInfoDao != null) {
            return _fileInfoDao;
        } else {
            synchronized(this) {
                // The re-check under the lock keeps racing callers from creating two DAOs.
                if(_fileInfoDao == null) {
                    _fileInfoDao = new FileInfoDao(this);
                }
                return _fileInfoDao;
            }
        }
    }
}
