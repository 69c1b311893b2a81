// Stand-in for recyclerview-selection's SelectionTracker.SelectionObserver (minified y0.c0_2);
// d() is onSelectionRestored.
package y0;

public abstract class c0_2 {

    public void itemStateChanged(Object key, boolean selected) {
    }

    public void selectionChanged() {
    }

    public void selectionCleared() {
    }

    public void d() {
    }
}
