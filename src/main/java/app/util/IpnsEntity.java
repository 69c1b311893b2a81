/*
 * Holds one IPNS record, namely the publishing peer, its key, value, sequence number, end-of-life
 * time and raw bytes, plus static helpers for the record's value path and expiry. parseCid turns
 * "/ipfs/..." bytes into a Cid, and encodeCid builds such bytes from a Cid. expiryFromNow adds the
 * configured record lifetime to the current time. Equality compares all six fields, but data is a
 * byte array and so compares by reference.
 */
package app.util;

import com.google.protobuf.CodedInputStream;

import app.elnedor.Base58;
import core.Cid;
import app.elnedor.Multibase;
import app.elnedor.Multicodec;
import app.elnedor.Multihash;
import app.elnedor.MultihashDigest;

import records.RecordBase;

import settings.Settings;

import java.nio.charset.StandardCharsets;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Date;

public final class IpnsEntity extends RecordBase {

    public final Multihash peerId;
    public final String key;

    public final long sequence;

    /**
     * toString reads eol as epoch milliseconds by passing it to new Date.
     */
    public final long eol;

    public final String value;

    public final byte[] data;

    public IpnsEntity(Multihash peerId, String value, String key, long eol,
                      byte[] data, long sequence) {
        this.key = key;
        this.peerId = peerId;
        this.value = value;
        this.eol = eol;
        this.sequence = sequence;
        this.data = data;
    }

    private Object[] values() {
        return new Object[]{peerId, value, key, eol, data, sequence};
    }


    public static Cid parseCid(byte[] data) throws Exception {

        // Only the first "/ipfs/" occurrence is removed, and new String uses the platform default
        // charset to decode the bytes.
        String cid = new String(data).replaceFirst("/ipfs/", "");
        // Anything shorter than two characters is rejected, which also covers input that was just
        // "/ipfs/".
        if (cid.length() < 2) {
            throw new IllegalStateException("invalid cid");
        }
        // A 46-character string starting with "Qm" takes the base58 path and is given codec 112;
        // every other string goes through multibase.
        if (cid.length() == 46 && cid.startsWith("Qm")) {
            // version 0 form: a plain base58 multihash
            byte[] hashBytes = Base58.decode(cid);
            MultihashDigest multihash = MultihashDigest.decode(
                    CodedInputStream.newInstance(hashBytes, 0, hashBytes.length));
            return new Cid(multihash, 112);
        } else {
            // The decoded bytes must start with a varint version equal to 1, then a varint codec
            // code, then the multihash, read in that order from the same stream.
            CodedInputStream input = CodedInputStream.newInstance(Multibase.decode(cid));
            int version = input.readRawVarint32();
            if (version != 1) {
                throw new IllegalStateException("invalid version");
            }
            // The raw code is mapped through Multicodec, and the stored codec is that enum's code.
            Multicodec codec = Multicodec.fromCode(input.readRawVarint32());
            var multihash = MultihashDigest.decode(input);
            return new Cid(multihash, codec.code);
        }
    }

    public static byte[] encodeCid(Cid cid) {
        // The Cid's string form follows the "/ipfs/" prefix that parseCid strips, encoded as
        // UTF-8.
        String str = "/ipfs/" + cid;
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static Date expiryFromNow() {
        TemporalAmount ipnsRecordLifetime = Settings.IPNS_RECORD_LIFETIME;
        // The result is the current instant plus Settings.IPNS_RECORD_LIFETIME.
        return Date.from(new Date().toInstant().plus(ipnsRecordLifetime));
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || IpnsEntity.class != o.getClass()) return false;
        return Arrays.equals(values(), ((IpnsEntity) o).values());
    }

    @Override
    public int hashCode() {
        return IpnsEntity.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public String toString() {
        // Only the peer, sequence and end-of-life time appear; key, value and data are left out of
        // the text.
        return "IpnsEntity{" +
                "peerId=" + peerId +
                ", sequence=" + sequence +
                ", eol=" + new Date(eol) +
                '}';
    }
}
