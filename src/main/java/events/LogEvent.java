package events;

/**
 * An event of a type (for example "WARNING") with its message.
 */
public final class LogEvent {
    public final String type;
    public final String message;

    public LogEvent(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
