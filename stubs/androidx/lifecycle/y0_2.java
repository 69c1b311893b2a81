// Stands for kotlin's Function1 (minified name; no served androidx class has it); no member is used.
package androidx.lifecycle;

public interface y0_2 {
}
