// Stand-in for recyclerview-selection's BandPredicate (minified x1.l_2); band selection is not
// used here.
package x1;

public final class l_2 {
}
