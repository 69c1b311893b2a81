package records;

import db.Database;

/**
 * The name record database: one Page row per peer.
 */
public abstract class RecordDatabase extends Database {

    public abstract RecordWriter recordWriter();
}
