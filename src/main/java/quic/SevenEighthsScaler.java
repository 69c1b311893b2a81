/*
 * Returns (7·operand + bias + 4) / 8 with integer division; for example, operand 10 and bias 0
 * give 74 / 8 = 9.
 */
package quic;

import java.util.function.IntUnaryOperator;

public final record SevenEighthsScaler(int bias) implements IntUnaryOperator {
    @Override
    public int applyAsInt(int operand) {
        return (7 * operand + bias + 4) / 8;
    }
}
