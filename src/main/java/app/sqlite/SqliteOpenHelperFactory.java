/*
 * Implements the androidx SupportSQLiteOpenHelper.Factory by building a FrameworkSQLiteOpenHelper
 * from the configuration's context, name, callback, no-backup flag and data-loss-on-recovery flag,
 * all passed through unchanged.
 */
package app.sqlite;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Creates framework-backed open helpers from a configuration.
 */
public final class SqliteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // Rejects a null configuration before any field is read.
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        return new FrameworkSQLiteOpenHelper(configuration.context, configuration.name, configuration.callback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    }
}
