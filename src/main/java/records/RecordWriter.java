package records;

import db.Database;

/**
 * The Page table's writer of the name record database.
 */
public final class RecordWriter {
    public final Database database;

    public RecordWriter(Database database) {
        this.database = database;
    }
}
