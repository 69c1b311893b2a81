/*
 * Marker type for relay services; it adds no members beyond the library marker interface.
 */
package app.service;

public interface RelayService extends library.MarkerInterface {
}
