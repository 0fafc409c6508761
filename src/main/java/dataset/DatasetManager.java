package dataset;

import android.content.Context;

import datasetconfig.DatasetConfig;

/**
 * Holds the dataset layer's configuration and the application context, set once at start by
 * RunnerAndroidApplication.onCreate.
 */
public final class DatasetManager {

    private static Context context;
    private static DatasetConfig config;

    private DatasetManager() {
    }

    public static void initialize(Context ctx, DatasetConfig datasetConfig) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        config = datasetConfig;
    }

    /**
     * Null before initialize.
     */
    public static DatasetConfig getConfig() {
        return config;
    }

    /**
     * Null before initialize.
     */
    public static Context getContext() {
        return context;
    }
}
