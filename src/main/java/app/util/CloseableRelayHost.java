/*
 * Joins relay host access with Closeable, so such a host works in try-with-resources.
 */
package app.util;

import java.io.Closeable;

public interface CloseableRelayHost extends Closeable, RelayHost {

}
