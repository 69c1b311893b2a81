/*
 * Marker type for a host's record; it declares no members.
 */
package app.util;

public interface Identity {
}
