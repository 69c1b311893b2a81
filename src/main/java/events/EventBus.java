/*
 * Lazily creates one shared bus over a Room database named events, and queues each posted event's
 * insert on a single-thread executor, so a post returns at once and inserts run one at a time in
 * posting order, off the caller's thread.
 */
package events;

import android.content.Context;

import androidx.room.Room;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import threads.server.core.events.EventsDatabase;

/**
 * Posts events into the events database. A post may come from any thread, so the insert runs on
 * the bus's own executor.
 */
public final class EventBus {
    public static volatile EventBus instance;
    public final EventsDatabase database;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public EventBus(EventsDatabase database) {
        this.database = database;
    }

    public static EventBus create(Context context) {
        // Double-checked locking; the volatile instance makes the fully built bus visible to other
        // threads.
        if (EventBus.instance == null) {
            synchronized (EventBus.class) {
                if (EventBus.instance == null) {
                    EventBus.instance = new EventBus(Room.databaseBuilder(
                            context.getApplicationContext(), EventsDatabase.class, "events")
                            .fallbackToDestructiveMigration().build());
                }
            }
        }
        return EventBus.instance;
    }

    public void post(Event event) {
        // The insert runs later on the executor thread, so an insert that fails is never reported
        // back to the poster.
        executor.execute(() -> database.eventDao().insert(event));
    }
}
