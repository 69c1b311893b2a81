// Stand-in for androidx.window's Bounds (minified l1.a_2): left, top, right, bottom.
package l1;

public final class a_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public a_2(int left, int top, int right, int bottom) {
        a = left;
        b = top;
        c = right;
        d = bottom;
    }
}
