// Stands for kotlin's Function2 (minified name); no member is used.
package f4;

public interface q_2 {
}
