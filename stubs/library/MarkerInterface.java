// Stands for a library interface without members (a marker) that RelayService extends; the code
// names no member of it, and which library type it is cannot be told from its use.
package library;

public interface MarkerInterface {
}
