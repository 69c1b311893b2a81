package threads.server.core.files;

import a1.DatabaseConfiguration;
import a1.InvalidationTracker;
import a1.RoomOpenHelper;

import database.OpenCallback;

import e1.SupportSQLiteDatabase;
import e1.SupportSQLiteOpenHelper;
import e1.c_2;
import e1.d_2;

import files.FileInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation holding a single table, "FileInfo". It adds an override that
 * empties that table and then compacts the file.
 */
public final class FileInfoDatabase_Impl extends FileInfoDatabase {
    public volatile FileInfoDao _fileInfoDao;

    @Override
    public final SupportSQLiteOpenHelper f(DatabaseConfiguration databaseConfiguration) {
        final RoomOpenHelper _openHelper =
                new RoomOpenHelper(databaseConfiguration, new OpenCallback(this, 2, 6),
                        "de1fb457cc4c78647f15e6e33ad47b54", "bb83ddbcfb25cfc649b73ef931823007");
        final c_2 _configBuilder = d_2.a(databaseConfiguration.a);
        _configBuilder.b = databaseConfiguration.b;
        _configBuilder.c = _openHelper;
        return databaseConfiguration.c.d(_configBuilder.a());
    }

    @Override
    public final InvalidationTracker e() {
        // No shadow tables and no views are mapped, so "FileInfo" is the only table whose changes
        // are tracked.
        return new InvalidationTracker(this, new HashMap<String, Set<String>>(0), new HashMap<String, Set<String>>(0), "FileInfo");
    }

    /**
     * Deletes every FileInfo row inside a transaction. The finally block runs even when the DELETE
     * throws.
     */
    @Override
    public final void d() {
        super.a();
        final SupportSQLiteDatabase _db = i().w();
        try {
            super.c();
            _db.j("DELETE FROM `FileInfo`");
            super.q();
        } finally {
            super.m();
            // A FULL checkpoint copies the write-ahead log back into the main file, so the deleted
            // pages can be reclaimed. Only the side effect is wanted, so the returned result is
            // closed at once.
            _db.y("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when B() returns false.
            if (!_db.B()) {
                _db.j("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> k() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // FileInfoDao is registered with no type converters.
        _typeConvertersMap.put(FileInfoDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set j() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List h(LinkedHashMap _map) {
        // No auto-migrations are supplied, so the result is always empty.
        return new ArrayList<>();
    }

    /**
     * Double-checked locking. The volatile field guarantees that at most one FileInfoDao is
     * published, and that it is published fully built.
     */
    @Override
    public final FileInfoDao fileInfoDao() {
        if (_fileInfoDao != null) {
            return _fileInfoDao;
        } else {
            synchronized(this) {
                if(_fileInfoDao == null) {
                    _fileInfoDao = new FileInfoDao(this);
                }
                return _fileInfoDao;
            }
        }
    }
}
