package db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room database base of the project's databases. The _Impl classes override Room's hooks
 * under the short names f, e, d, k, j, h and call a, c, q, m, i for Room's own members.
 */
public abstract class Database extends RoomDatabase {

    public abstract SupportSQLiteOpenHelper f(DatabaseConfiguration configuration);

    public abstract InvalidationTracker e();

    public abstract void d();

    public abstract Map<Class<?>, List<Class<?>>> k();

    public abstract Set j();

    public abstract List h(LinkedHashMap map);

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return f(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return e();
    }

    @Override
    public void clearAllTables() {
        d();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return k();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return j();
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return h(new LinkedHashMap<>(specs));
    }

    public void a() {
        assertNotMainThread();
    }

    public void c() {
        beginTransaction();
    }

    public void q() {
        setTransactionSuccessful();
    }

    public void m() {
        endTransaction();
    }

    public SupportSQLiteOpenHelper i() {
        return getOpenHelper();
    }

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
