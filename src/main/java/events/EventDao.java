package events;

import android.database.Cursor;

import threads.server.core.events.EventsDatabase;

/**
 * The Event table: one row per identifier, replaced by each insert. Runs off the main thread.
 */
public final class EventDao {
    public final EventsDatabase database;

    public EventDao(EventsDatabase database) {
        this.database = database;
    }

    public void insert(Event event) {
        database.execute("INSERT OR REPLACE INTO `Event` (`identifier`,`content`) VALUES (?,?)",
                event.identifier, event.content);
    }

    public Event getEvent(String identifier) {
        try (Cursor cursor = database.query("SELECT `identifier`,`content` FROM `Event` "
                + "WHERE `identifier` = ?", new Object[]{identifier})) {
            return cursor.moveToFirst() ? new Event(cursor.getString(0), cursor.getString(1)) : null;
        }
    }
}
