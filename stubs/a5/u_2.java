// Stands for kotlinx-coroutines' Segment (minified name); no member is used.
package a5;

public abstract class u_2 {
}
