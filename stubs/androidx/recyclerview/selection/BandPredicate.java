// Stand-in for recyclerview-selection's BandPredicate; band selection is not
// used here.
package androidx.recyclerview.selection;

public final class BandPredicate {
}
