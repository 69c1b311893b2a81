/*
 * Relay host variant that adds no members of its own.
 */
package app.util;

public interface ExtendedRelayHost extends RelayHost {
}
