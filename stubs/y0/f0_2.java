// Stand-in for recyclerview-selection's ViewAutoScroller (minified y0.f0_2); drag selection, which
// scrolls, is left out.
package y0;

public final class f0_2 {

    public f0_2(m_2 host) {
    }
}
