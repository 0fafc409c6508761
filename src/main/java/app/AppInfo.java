package app;

import dataset.DatasetManager;
import datasetconfig.DatasetConfig;

/**
 * The app's name on the server (R.string.app_name_for_server), as DatasetManager was given it at
 * start; every request body carries it.
 */
public final class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Null before DatasetManager.initialize.
     */
    public String getName() {
        DatasetConfig config = DatasetManager.getConfig();
        return config != null ? config.getServerAppName() : null;
    }

    public static String getAppName() {
        return INSTANCE.getName();
    }
}
