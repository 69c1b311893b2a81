package events;

import android.content.Context;

/**
 * Writes log events into the events database, through the same EventBus the file store posts to.
 */
public final class EventLogger {
    public final EventBus eventBus;

    public EventLogger(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public static EventLogger getInstance(Context context) {
        return new EventLogger(EventBus.create(context));
    }

    public void log(LogEvent event) {
        eventBus.post(new Event(event.type, event.message));
    }
}
