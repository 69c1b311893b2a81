/*
 * Integer operator chosen by mode: mode 0 doubles its input (5 gives 10); any other mode adds 4 (5
 * gives 9).
 */
package quic;

import java.util.function.IntUnaryOperator;

public final class IntTransform implements IntUnaryOperator {

  public final int mode;

  public IntTransform(int mode) {
    this.mode = mode;
  }

  @Override
  public final int applyAsInt(int x) {
    switch (mode) {
      case 0:
        return x * 2;
      default:
        return x + 4;
    }
  }
}
