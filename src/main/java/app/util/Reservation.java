/*
 * Record-like relay reservation, giving the relay and peer addresses, the connection it was made
 * over, a limit and an expiry time. Equality and hashing use only the connection and the relay
 * address, so two reservations differing only in limit, peer address or expiry are equal.
 * remainingMinutes reads expire as epoch seconds.
 */
package app.util;

import app.elnedor.Peer;

import quic.QuicConnection;

import records.RecordBase;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class Reservation extends RecordBase {

    public final long expire;

    public final TimedFlag limit;

    public final QuicConnection voucher;

    public final Peer relayAddress;
    public final Peer peerAddress;

    public Reservation(TimedFlag limit, QuicConnection voucher,
                       Peer relayPeer, Peer peerAddress,
                       long expire) {
        this.limit = limit;
        this.voucher = voucher;
        this.relayAddress = relayPeer;
        this.peerAddress = peerAddress;

        this.expire = expire;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Reservation.class != o.getClass()) return false;
        Reservation that = (Reservation) o;
        // limit, peerAddress and expire are left out on purpose of this check, matching hashCode.
        return this.voucher.equals(that.voucher)
                && this.relayAddress.equals(that.relayAddress);
    }

    @Override
    public int hashCode() {

        return Objects.hash(voucher, relayAddress);
    }


    @Override
    public String toString() {
        return "Reservation{" +
                " limit=" + this.limit +
                ", relayAddress=" + this.relayAddress +
                ", expire=" + this.expire +
                '}';
    }

    public long remainingMinutes() {

        Date current = new Date();
        // expire is in seconds, hence the factor of 1000.
        Date expiry = new Date(expire * 1000L);

        long diffInMillis = expiry.getTime() - current.getTime();
        // toMinutes truncates toward zero: 90 s left gives 1, 30 s past expiry gives 0, and 90 s
        // past gives -1.
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
        return diffInMinutes;
    }
}
