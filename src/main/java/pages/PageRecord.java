package pages;

import core.Cid;
import records.RecordBase;

/**
 * A page of the file list, one FileInfo row: a file or a directory under its parent page (0 is the
 * root), with the cid of its content.
 */
public final class PageRecord extends RecordBase {
    public final long id;
    public final String name;
    public final long parent;
    public final String mimeType;
    public final Cid cid;
    public final long size;
    public final String uri;
    public final long lastModified;
    public final String work;
    public final boolean deleting;

    public PageRecord(long id, String name, long parent, String mimeType, Cid cid, long size,
                      String uri, long lastModified, String work, boolean deleting) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.mimeType = mimeType;
        this.cid = cid;
        this.size = size;
        this.uri = uri;
        this.lastModified = lastModified;
        this.work = work;
        this.deleting = deleting;
    }
}
