/*
 * Gives access to the event DAO and empties the Event table; the delete runs off the main thread
 * inside one transaction, which the finally block ends even when the delete fails.
 */
package threads.server.core.events;

import db.Database;
import events.EventDao;

/**
 * The events database: the latest Event of each identifier.
 */
public abstract class EventsDatabase extends Database {

    public abstract EventDao eventDao();

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        try {
            beginTransaction();
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Event`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
