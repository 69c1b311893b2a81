// Stands for kotlin's Continuation (minified name); no member is used.
package z4;

public interface c_2 {
}
