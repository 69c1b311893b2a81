// Stands for a kotlin coroutine frame (ContinuationImpl, minified name); no member is used.
package z4;

public interface f_2 {
}
