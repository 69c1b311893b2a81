package quic;

/**
 * Enum representing the endpoint roles in a QUIC connection.
 */
public enum EndpointRole {
  /**
   * Client role.
   */
  Client,
  /**
   * Server role.
   */
  Server
}
