/*
 * Adapts a framework SQLiteProgram to the androidx SupportSQLiteProgram interface by forwarding
 * each bind, clear and close call to one delegate, with parameter indices passed through
 * unchanged.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards argument binding to a framework {@link SQLiteProgram}.
 */
public class SqliteProgramWrapper implements SupportSQLiteProgram {
    /**
     * The statement subclass passes its own SQLiteStatement in here, so both classes act on the
     * same object.
     */
    private final SQLiteProgram delegate;

    public SqliteProgramWrapper(SQLiteProgram delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.delegate.bindLong(index, value);
    }

    @Override
    public void bindBlob(int readerIndex, byte[] byteArray) {
        // A null blob is rejected here rather than passed on; SQL NULL is bound through bindNull.
        Intrinsics.checkNotNullParameter(byteArray, "value");
        this.delegate.bindBlob(readerIndex, byteArray);
    }

    @Override
    public void clearBindings() {
        this.delegate.clearBindings();
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override  // androidx.sqlite.db.SupportSQLiteProgram
    public void bindString(int readerIndex, String string) {
        // As with bindBlob, a null string fails this check before reaching the delegate.
        Intrinsics.checkNotNullParameter(string, "value");
        this.delegate.bindString(readerIndex, string);
    }

    @Override  // androidx.sqlite.db.SupportSQLiteProgram
    public void bindNull(int readerIndex) {
        this.delegate.bindNull(readerIndex);
    }
}
