package app.elnedor;

import androidx.annotation.NonNull;

import com.google.protobuf.CodedInputStream;

import app.util.ProtoUtil;
import records.RecordBase;

import java.util.Arrays;

public final class Multihash extends RecordBase implements Comparable<Multihash> {

    public final byte[] bytes;

    public Multihash(byte[] bytes) {
        super();
        this.bytes = bytes;
    }

    /**
     * Strings starting with "Qm" or "1" are decoded as bare base58 and kept whole. Any other
     * string is multibase text, and its two leading fields are passed over before the multihash
     * is read and kept whole, as in the base58 form.
     */
    public static Multihash fromString(String val) throws Exception {
        CodedInputStream stream;

        if (val.startsWith("Qm") || val.startsWith("1")) {
            byte[] bytes = Base58.decode(val);
            return new Multihash(bytes);
        }

        byte[] decoded = Multibase.decode(val);
        stream = CodedInputStream.newInstance(decoded);

        stream.readRawVarint32();  // version
        stream.readRawVarint32();  // type code
        MultihashDigest digest = MultihashDigest.decode(stream);
        byte[] bytes = digest.toBytes();
        return new Multihash(bytes);
    }


    @Override
    public int compareTo(@NonNull Multihash other) {
        return ProtoUtil.compareBytes(this.bytes, other.bytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Multihash multihash = (Multihash) o;
        // Equality is by array content, not identity, so hashCode below hashes the contents too.
        return Arrays.equals(bytes, multihash.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @NonNull
    @Override
    public String toString() {
        // Plain base58 form without multibase prefix
        return Base58.encode(bytes);
    }
}
