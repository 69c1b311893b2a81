// Stand-in for recyclerview-selection's Resettable.
package androidx.recyclerview.selection;

public interface Resettable {
    boolean isResetRequired();

    void reset();
}
