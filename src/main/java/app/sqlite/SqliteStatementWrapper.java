/*
 * Extends the program wrapper with the execute and simple-query calls of SupportSQLiteStatement,
 * forwarding each to a framework SQLiteStatement.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Forwards statement execution to a framework {@link SQLiteStatement}.
 */
public final class SqliteStatementWrapper extends SqliteProgramWrapper implements SupportSQLiteStatement {
    /**
     * A second, statement-typed reference to the object given to super, needed because the parent
     * keeps its delegate private and typed as SQLiteProgram.
     */
    private final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement delegate) {
        super(delegate);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.statement = delegate;
    }

    @Override
    public long executeInsert() { return this.statement.executeInsert();}

    @Override
    public String simpleQueryForString() {
        return this.statement.simpleQueryForString();
    }

    @Override
    public void execute() { this.statement.execute();}

    @Override
    public long simpleQueryForLong() { return this.statement.simpleQueryForLong(); }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }
}
