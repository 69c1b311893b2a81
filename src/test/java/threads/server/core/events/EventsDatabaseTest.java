/*
 * Checks the Room events table. An event written with an existing type replaces the earlier one,
 * getEvent returns the latest content for each type, and clearAllTables leaves no event behind.
 * The calls run in one task on a worker thread, which the test awaits with get().
 */
package threads.server.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import events.Event;
import events.EventDao;

@RunWith(RobolectricTestRunner.class)
public class EventsDatabaseTest {

    @Test
    public void eventsAreWrittenReplacedReadAndCleared() throws Exception {
        EventsDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
                EventsDatabase.class).build();
        Executors.newSingleThreadExecutor().submit(() -> {
            EventDao dao = database.eventDao();
            dao.insert(new Event("REACHABILITY", "LOCAL"));
            dao.insert(new Event("WARNING", "no app"));
            // This second REACHABILITY insert overwrites LOCAL, so only GLOBAL is read back.
            dao.insert(new Event("REACHABILITY", "GLOBAL"));
            assertEquals("GLOBAL", dao.getEvent("REACHABILITY").content);
            assertEquals("no app", dao.getEvent("WARNING").content);
            database.clearAllTables();
            assertNull(dao.getEvent("WARNING"));
            return null;
        }).get();
    }
}
