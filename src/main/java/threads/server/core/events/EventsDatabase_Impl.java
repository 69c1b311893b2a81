/*
 * Provides the concrete Room database for the Event table. It builds the SQLite open helper and an
 * invalidation tracker that watches only that table, and reports no type converters,
 * auto-migration specs or auto-migrations. Callers reach the table through eventDao(), which
 * creates one EventDao per database object and reuses it.
 */
package threads.server.core.events;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import database.OpenCallback;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import events.EventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventsDatabase_Impl extends EventsDatabase {
    /**
     * Marked volatile so that the unlocked read in eventDao() sees a fully constructed DAO once
     * another thread has published it.
     */
    public volatile EventDao _eventDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The open callback and the two strings go unchanged to RoomOpenHelper, which becomes the
        // SQLite callback below and so runs when the database is first opened.
        final RoomOpenHelper _openHelper =
                new RoomOpenHelper(databaseConfiguration, new OpenCallback(this, 250, 5),
                        "0842703f37272d3e2fc3853ebb603881", "f17686ea36b383e8a8ace4ed33cbcec8");
        final SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        _configBuilder.name(databaseConfiguration.name);
        _configBuilder.callback(_openHelper);
        // The helper comes from the factory in the configuration, and the database file takes the
        // configured name.
        return databaseConfiguration.sqliteOpenHelperFactory.create(_configBuilder.build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // The empty maps declare no shadow tables and no views, so only changes to "Event" notify
        // observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Event");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // EventDao is listed with an empty list because it needs no type converters.
        _typeConvertersMap.put(EventDao.class, Collections.emptyList());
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
    public final EventDao eventDao() {
        // This fast path skips the lock once the DAO exists.
        if (_eventDao != null) {
            return _eventDao;
        } else {
            synchronized(this) {
                // The second check inside the lock means two threads that both saw null still
                // create only one DAO.
                if(_eventDao == null) {
                    _eventDao = new EventDao(this);
                }
                return _eventDao;
            }
        }
    }
}
