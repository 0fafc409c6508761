package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import l2.i_2;

import ni.k_2;

/**
 * Forwards argument binding to a framework {@link SQLiteProgram}.
 */
public class SqliteProgramWrapper implements i_2 {
    private final SQLiteProgram delegate;

    /**
     * The wrapper owns the program: close() closes it, and every bind goes straight to it.
     */
    public SqliteProgramWrapper(SQLiteProgram delegate) {
        k_2.f(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public void A(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

    @Override
    public void M(int index, long value) {
        this.delegate.bindLong(index, value);
    }

    /**
     * Bind indexes follow SQLiteProgram, so the first placeholder is 1. SQLiteProgram rejects a
     * null blob or string, so null values go through q0.
     */
    @Override
    public void T(int readerIndex, byte[] byteArray) {
        k_2.f(byteArray, "value");
        this.delegate.bindBlob(readerIndex, byteArray);
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override  // l2.i_2
    public void q(int readerIndex, String string) {
        k_2.f(string, "value");
        this.delegate.bindString(readerIndex, string);
    }

    @Override  // l2.i_2
    public void q0(int readerIndex) {
        this.delegate.bindNull(readerIndex);
    }
}
