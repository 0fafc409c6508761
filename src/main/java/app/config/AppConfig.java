package app.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.runner.EnvironmentManager;
import dataset.DatasetManager;

/**
 * The spider clients' view of the app's environment setting: the current environment's mobile
 * service base URL (EnvironmentManager), and whether this is a debug build.
 */
public final class AppConfig {

    private final String mobileBaseUrl;

    private AppConfig(String mobileBaseUrl) {
        this.mobileBaseUrl = mobileBaseUrl;
    }

    /**
     * Read at each call, so a switch of environment applies to the next client built.
     */
    public static AppConfig current() {
        Application application = (Application) DatasetManager.getContext();
        return new AppConfig(EnvironmentManager.getInstance(application).getCurrentEnvironment().getBaseUrl());
    }

    public String getMobileBaseUrl() {
        return mobileBaseUrl;
    }

    public static boolean isDebug() {
        Context context = DatasetManager.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
