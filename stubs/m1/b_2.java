// Stand-in for androidx.window's WindowMetricsCalculator (minified m1.b_2): a() = getOrCreate().
package m1;

public interface b_2 {

    static b_2 a() {
        return new c_2();
    }
}
