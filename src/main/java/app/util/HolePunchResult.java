/*
 * Record-like result of a hole-punch attempt, pairing the detected NAT type with the peer address
 * reached, if any. Equality and hashing come from comparing both fields through a values array.
 */
package app.util;

import app.elnedor.Peer;

import records.RecordBase;

import java.util.Arrays;

public final class HolePunchResult extends RecordBase {
    public final NatType natType;
    public final Peer address;

    public HolePunchResult(NatType natType, Peer address) {
        this.natType = natType;
        this.address = address;
    }

    private Object[] values() {
        return new Object[]{this.natType, this.address};
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || HolePunchResult.class != o.getClass()) {
            return false;
        }
        // Arrays.equals compares the NAT type and address with their own equals methods.
        return Arrays.equals(values(), ((HolePunchResult) o).values());
    }

    @Override
    public final int hashCode() {
        return HolePunchResult.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString() {
        // Success is not stored; it is derived from the address, so a null address prints as
        // false.
        return "Success " + (this.address != null) + " Address " + this.address + " NatType " + this.natType;
    }
}
