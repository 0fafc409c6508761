package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Forwards statement execution to a framework {@link SQLiteStatement}.
 */
public final class SqliteStatementWrapper extends SqliteProgramWrapper implements SupportSQLiteStatement {
    private final SQLiteStatement statement;

    /**
     * The same object is kept twice: once as a program for binding, once as a statement for
     * running it.
     */
    public SqliteStatementWrapper(SQLiteStatement delegate) {
        super(delegate);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.statement = delegate;
    }

    /**
     * Returns the new row ID, or -1 if the insert failed.
     */
    @Override
    public long N0() { return this.statement.executeInsert();}

    /**
     * Reads the first column of the first row; throws SQLiteDoneException if there is no row.
     */
    @Override
    public String X() {
        return this.statement.simpleQueryForString();
    }

    @Override
    public void execute() { this.statement.execute();}

    @Override
    public long k() { return this.statement.simpleQueryForLong(); }

    /**
     * Returns the number of rows changed.
     */
    @Override
    public int w() {
        return this.statement.executeUpdateDelete();
    }
}
