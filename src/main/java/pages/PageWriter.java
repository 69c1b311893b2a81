package pages;

import db.Database;
import support.InsertAdapter;

/**
 * Writes page rows: the database and the insert statement of the FileInfo table.
 */
public class PageWriter {
    public final Database database;
    public final InsertAdapter insertAdapter;

    public PageWriter(Database database) {
        this.database = database;
        this.insertAdapter = new InsertAdapter(database);
    }
}
