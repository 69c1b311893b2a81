// Stands for kotlinx-coroutines' Waiter (minified name): a waiter told of the segment and index it waits in.
package v4;

public interface d1_2 {
    void a(a5.u_2 segment, int index);
}
