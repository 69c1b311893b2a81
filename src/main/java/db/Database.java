package db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The Room database base of the project's databases; the _Impl classes override Room's hooks.
 */
public abstract class Database extends RoomDatabase {

    /**
     * Runs one statement with its values bound, in a transaction. Must run off the main thread.
     */
    public void execute(String sql, Object... args) {
        assertNotMainThread();
        beginTransaction();
        try {
            SupportSQLiteStatement statement = compileStatement(sql);
            SimpleSQLiteQuery.bind(statement, args);
            statement.executeUpdateDelete();
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * What Room's generated onOpen does: keep the opened database and start invalidation tracking.
     */
    public void opened(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }
}
