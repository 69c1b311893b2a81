/*
 * Returns (3·operand + offset + 2) / 4 with integer division; for example, operand 10 and offset 0
 * give 32 / 4 = 8.
 */
package quic;

import java.util.function.IntUnaryOperator;

public final record ThreeQuartersScaler(int offset) implements IntUnaryOperator {
    @Override
    public int applyAsInt(int operand) {
        return (3 * operand + offset + 2) / 4;
    }
}
