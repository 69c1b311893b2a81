package x4;

/**
 * Only joins the two parent interfaces; it declares nothing further.
 */
public interface s_2 extends v4.q_2, v_2 {}
