// Stands for the minified record base class (a5.e_2) that value classes of the quic package
// extend; h0 appends the class name as records.RecordBase.appendClassName does.
package a5;

import records.RecordBase;

public abstract class e_2 extends RecordBase {

    public static void h0(Class<?> type, StringBuilder builder, String open) {
        appendClassName(type, builder, open);
    }
}
