package records;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;

import app.elnedor.Multihash;
import app.util.IpnsEntity;
import core.Cid;

import java.util.Date;

/**
 * The name records (table Page), one per peer. The entity's value is stored as protocol, its key
 * as name and its data as value. Every call must run off the main thread.
 */
public final class RecordStore {
    public final RecordDatabase database;

    public RecordStore(RecordDatabase database) {
        this.database = database;
    }

    public static RecordStore open(Context context) {
        return new RecordStore(Room.databaseBuilder(context.getApplicationContext(),
                RecordDatabase.class, "records").fallbackToDestructiveMigration().build());
    }

    /**
     * The cid the peer's record points at, or null when the peer has no record.
     */
    public Cid getCid(Multihash peerId) {
        try (Cursor cursor = database.query("SELECT `value` FROM `Page` WHERE `peerId` = ?",
                new Object[]{peerId.bytes})) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return IpnsEntity.parseCid(cursor.getBlob(0));
        } catch (RuntimeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    public void insert(IpnsEntity entity) {
        database.execute("INSERT OR REPLACE INTO `Page` (`peerId`,`protocol`,`name`,`eol`,"
                        + "`value`,`sequence`) VALUES (?,?,?,?,?,?)", entity.peerId.bytes,
                entity.value, entity.key, entity.eol, entity.data, entity.sequence);
    }

    /**
     * Points the peer's record at another cid, with a new end of life and the next sequence.
     */
    public void update(Multihash peerId, Cid cid, Date eol) {
        database.execute("UPDATE `Page` SET `value` = ?, `eol` = ?, `sequence` = `sequence` + 1 "
                + "WHERE `peerId` = ?", IpnsEntity.encodeCid(cid), eol.getTime(), peerId.bytes);
    }
}
