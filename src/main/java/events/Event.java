package events;

/**
 * The latest content posted under an identifier (for example "REACHABILITY").
 */
public final class Event {
    public final String identifier;
    public final String content;

    public Event(String identifier, String content) {
        this.identifier = identifier;
        this.content = content;
    }
}
