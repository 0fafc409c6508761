/*
 * Entry point an app uses to set up the reminder, fetch alert messages and show them. initialize
 * creates or refreshes one shared instance and its Config, and the other classes reach that state
 * through getInstance, so initialize must run first or they get null. execute hands off to
 * ApiManager, whose response is cached by AlertCache and reported through the stored callback.
 * showUpgradeDialogIfNeed later reads that cache through AlertManager, which decides whether a
 * dialog appears.
 */
package com.pelvivio.mobile.reminder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelvivio.mobile.reminder.alert.AlertManager;
import com.pelvivio.mobile.reminder.api.ApiManager;

import java.lang.ref.WeakReference;

public class UpgradeReminder {

    private Config mConfig;
    /**
     * Only the application context is kept, and weakly; once it is gone, execute and
     * showUpgradeDialogIfNeed return without doing anything.
     */
    private WeakReference<Context> mAppContext;
    /**
     * Held weakly, so if the caller keeps no strong reference to its callback, onMessageUpdated
     * may never be delivered.
     */
    private WeakReference<ExecuteCallback> mCallback;

    private static UpgradeReminder sInstance;

    public static void initialize(Application application, Config.Environment env,
                                  String appName, String appVersion, String upgradeUrl) {
        initialize(application, env, appName, appVersion, upgradeUrl, true);
    }

    /**
     * If useV7Support is true, showUpgradeDialogIfNeed method will show an AlertDialog with
     * androidx.appcompat.app.AlertDialog.
     *
     * If useV7Support is false, showUpgradeDialogIfNeed method will show an AlertDialog with
     * android.app.AlertDialog.
     *
     */
    public static void initialize(Application application, Config.Environment env,
                                  String appName, String appVersion, String upgradeUrl, boolean useV7Support) {
        // Repeated calls keep the same instance but replace its context and Config, so later calls
        // see the newest settings.
        if(sInstance == null) {
            sInstance = new UpgradeReminder();
        }
        sInstance.mAppContext = new WeakReference<Context>(application.getApplicationContext());
        sInstance.mConfig = new Config(env, appName, appVersion, upgradeUrl, useV7Support);
    }

    public void execute(ExecuteCallback callback) {
        execute(callback, false);
    }

    /**
     * forceCall skips ApiManager's one-hour throttle; without it a request goes out only if none
     * succeeded within the last hour.
     */
    public void execute(ExecuteCallback callback, boolean forceCall) {
        if(mAppContext.get() == null) {
            return;
        }

        mCallback = new WeakReference<ExecuteCallback>(callback);
        ApiManager.callUpgradeService(forceCall);
    }

    public static UpgradeReminder getInstance() {
        return sInstance;
    }

    public Context getAppContext() { return mAppContext.get(); }

    public Config getConfig() { return mConfig; }

    public void showUpgradeDialogIfNeed(Activity activity) {
        if(mAppContext.get() == null || activity== null) {
            return;
        }
        AlertManager.getInstance().showAlertIfNeed(activity);
    }

    public ExecuteCallback getExecuteCallback() {
        if(mCallback != null) {
            return mCallback.get();
        } else {
            return null;
        }
    }
}
