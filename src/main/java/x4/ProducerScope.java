/*
 * Combines a coroutine scope with SendChannel; it adds no members of its own.
 */
package x4;

public interface ProducerScope extends kotlinx.coroutines.CoroutineScope, SendChannel {}
