/*
 * Record-like description of one link, giving its target Cid, name, size and integer type. create
 * rejects a null name before constructing, while the constructor itself checks nothing. Equality
 * compares size and type directly, then cid and name through their equals methods.
 */
package app.util;

import core.Cid;

import records.RecordBase;

import java.util.Arrays;
import java.util.Objects;

public final class LinkInfo extends RecordBase {

    public final Cid cid;
    public final int type;
    public final long size;
    public final String name;

    public LinkInfo(Cid cid, String name, long size, int type) {
        this.cid = cid;
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public static LinkInfo create(Cid cid, String name, long size, int type) {
        // equals calls name.equals, so instances built through create are sure to have a non-null
        // name for that call.
        Objects.requireNonNull(name);
        return new LinkInfo(cid, name, size, type);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LinkInfo.class != o.getClass()) return false;
        LinkInfo that = (LinkInfo) o;
        return this.size == that.size
                && this.type == that.type
                && this.cid.equals(that.cid)
                && this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // size and type are boxed into the array, so equal values give equal hashes, consistent
        // with equals.
        return LinkInfo.class.hashCode() + Arrays.hashCode(new Object[]{cid, name, size, type}) * 31;
    }

    @Override
    public String toString() {
        return "Link{" +
                "cid='" + cid + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type=" + type +
                '}';
    }
}
