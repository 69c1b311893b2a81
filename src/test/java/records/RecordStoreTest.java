/*
 * Exercises RecordStore against an in-memory Room database of RecordDatabase. It checks that a
 * peer's name record can be inserted, read back as a Cid, updated in place and then replaced. All
 * store calls run inside one task on a single-thread executor, and the test waits on get(), so an
 * assertion failing inside the task surfaces as an ExecutionException that fails the test.
 */
package records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Executors;

import app.elnedor.HashType;
import app.elnedor.Multihash;
import app.elnedor.MultihashDigest;
import app.util.IpnsEntity;
import core.Cid;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    /**
     * Only the first of the 32 digest bytes varies, so cid(1), cid(2) and cid(3) differ, while two
     * calls with the same value give equal Cids.
     */
    static Cid cid(int fill) {
        byte[] digest = new byte[32];
        digest[0] = (byte) fill;
        return new Cid(MultihashDigest.create(HashType.SHA2_256, digest), 0x70);
    }

    @Test
    public void recordIsInsertedReadAndUpdated() throws Exception {
        RecordStore store = new RecordStore(Room.inMemoryDatabaseBuilder(
                RuntimeEnvironment.getApplication(), RecordDatabase.class).build());
        Multihash peer = new Multihash(new byte[]{0, 4, 1, 2, 3, 4});
        // Room rejects queries on the main thread by default, so the store is used from a worker
        // thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // A peer with no stored record yields null rather than throwing.
            assertNull(store.getCid(peer));
            store.insert(new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 1000,
                    IpnsEntity.encodeCid(cid(1)), 50));
            assertEquals(cid(1), store.getCid(peer));

            store.update(peer, cid(2), new Date(2000));
            assertEquals(cid(2), store.getCid(peer));
            // the columns FileStore.getPeerPage reads back into an IpnsEntity
            try (Cursor cursor = store.database.recordWriter().database.query(
                    "SELECT protocol, name, eol, value, sequence FROM Page WHERE peerId = ?",
                    new Object[]{peer.bytes})) {
                cursor.moveToFirst();
                assertEquals("/lite/pull/1.0.0", cursor.getString(0));
                assertEquals("d", cursor.getString(1));
                assertEquals(2000, cursor.getLong(2));
                assertArrayEquals(IpnsEntity.encodeCid(cid(2)), cursor.getBlob(3));
                // The update raised the stored sequence from 50 to 51 while it replaced the value
                // and the eol.
                assertEquals(51, cursor.getLong(4));
            }

            // a later insert replaces the peer's record
            store.insert(new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 3000,
                    IpnsEntity.encodeCid(cid(3)), 60));
            assertEquals(cid(3), store.getCid(peer));
            return null;
        }).get();
    }
}
