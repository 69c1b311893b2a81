/*
 * Room's concrete database for the name records. It builds the SQLite open helper around a
 * RoomOpenHelper callback, tracks the single Page table for invalidation and creates one
 * RecordWriter lazily, shared by every caller. clearAllTables deletes every Page row in one
 * transaction and must run off the main thread.
 */
package records;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import database.OpenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation of the name record database, in the form of the other two.
 */
public final class RecordDatabase_Impl extends RecordDatabase {
    public volatile RecordWriter _recordWriter;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // the identity hash is the MD5 of the Page table's CREATE statement
        final RoomOpenHelper _openHelper =
                new RoomOpenHelper(databaseConfiguration, new OpenCallback(this, 1, 7),
                        "1adc43ea7e6588dddb5a8006fece8196", "1adc43ea7e6588dddb5a8006fece8196");
        // The RoomOpenHelper is registered as the SQLite callback, so Room's create, open and
        // identity checks run when the database opens; the same hash is given as both the current
        // and the legacy identity.
        final SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        _configBuilder.name(databaseConfiguration.name);
        _configBuilder.callback(_openHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(_configBuilder.build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No views or shadow tables: both maps are empty, and Page is the only table tracked.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Page");
    }

    @Override
    public final void clearAllTables() {
        // assertNotMainThread throws when called on the main thread.
        super.assertNotMainThread();
        try {
            super.beginTransaction();
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Page`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction in the finally block rolls back the delete if it threw before
            // setTransactionSuccessful.
            super.endTransaction();
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // RecordWriter needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(RecordWriter.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final List getAutoMigrations(Map _map) {
        return new ArrayList<>();
    }

    @Override
    public final RecordWriter recordWriter() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // writer, and the recheck under the lock stops two threads from each creating one.
        if (_recordWriter != null) {
            return _recordWriter;
        } else {
            synchronized(this) {
                if(_recordWriter == null) {
                    _recordWriter = new RecordWriter(this);
                }
                return _recordWriter;
            }
        }
    }
}
