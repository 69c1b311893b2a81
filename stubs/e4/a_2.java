// Stands for an unnamed library interface (minified name) that RelayService extends; no member is used.
package e4;

public interface a_2 {
}
