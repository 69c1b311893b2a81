/*
 * The NAT behaviours a hole-punch result can report, including an unknown case.
 */
package app.util;

public enum NatType {
    SYMMETRIC,
    RESTRICTED_CONE, UNKNOWN
}
