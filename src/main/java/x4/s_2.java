package x4;

/**
 * Only joins the two parent interfaces; it declares nothing further.
 */
public interface s_2 extends kotlinx.coroutines.CoroutineScope, v_2 {}
