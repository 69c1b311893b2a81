// Stands for kotlinx-coroutines' CancellableContinuationImpl (minified name): as a Waiter it keeps the
// segment and index it waits in.
package v4;

public class e_2 implements d1_2 {
    public a5.u_2 segment;
    public int index;

    @Override
    public void a(a5.u_2 segment, int index) {
        this.segment = segment;
        this.index = index;
    }
}
