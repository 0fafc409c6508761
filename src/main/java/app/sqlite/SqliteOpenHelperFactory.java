package app.sqlite;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import l2.h_2;

import ni.k_2;

/**
 * Creates framework-backed open helpers from a configuration.
 */
public final class SqliteOpenHelperFactory implements h_2.c_2 {

    /**
     * Each call builds a new helper; the five configuration fields pass through in the same order.
     */
    @Override
    public h_2 a(h_2.b_2 configuration) {
        k_2.f(configuration, "configuration");
        return new FrameworkSQLiteOpenHelper(configuration.a, configuration.b, configuration.c, configuration.d, configuration.e);
    }
}
