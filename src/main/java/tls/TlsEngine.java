package tls;

/**
 * The program's name for the TLS engine of a connection.
 */
public interface TlsEngine extends tech.kwik.agent15.engine.TlsEngine {
}
