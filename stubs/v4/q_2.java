// Stands for kotlinx-coroutines' CoroutineScope (minified name); no member is used.
package v4;

public interface q_2 {
}
