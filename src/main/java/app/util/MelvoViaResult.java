package app.util;

import app.elnedor.Peer;

import records.RecordBase;

import java.util.Arrays;

/**
 * Result of a hole-punch attempt. Equality and hash cover natType and address only.
 */
public final class MelvoViaResult extends RecordBase {
    public final NatType natType;
    public final Peer address;

    public MelvoViaResult(NatType natType, Peer address) {
        this.natType = natType;
        this.address = address;
    }

    private Object[] values() {
        return new Object[]{this.natType, this.address};
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || MelvoViaResult.class != o.getClass()) {
            return false;
        }
        return Arrays.equals(values(), ((MelvoViaResult) o).values());
    }

    @Override
    public final int hashCode() {
        // Adds the class hash, so the result differs from a bare Arrays.hashCode over the same
        // fields.
        return MelvoViaResult.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString() {
        // Success prints true exactly when an address is present.
        return "Success " + (this.address != null) + " Address " + this.address + " NatType " + this.natType;
    }
}
