// Stand-in for recyclerview-selection's Resettable (minified y0.z_2).
package y0;

public interface z_2 {
    boolean isResetRequired();

    void reset();
}
