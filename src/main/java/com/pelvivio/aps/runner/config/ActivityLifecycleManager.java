/*
 * Records the latest lifecycle state of each activity in a map keyed by the activity's fully
 * qualified class name. The map lives in one process-wide instance reached through getInstance. It
 * is filled only by the callbacks object returned from getLifecycleCallbacks, so nothing is
 * recorded until that object is registered with the Application. Each callback overwrites the
 * entry for its class and destruction removes it, so a class with no entry is either not yet
 * created or already destroyed.
 */
package com.pelvivio.aps.runner.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses {@link Application.ActivityLifecycleCallbacks} to keep the status of each activity, keyed by class name.
 */
public class ActivityLifecycleManager {

    /**
     * Because the key is the class name, two live instances of the same activity class share one
     * entry. The latest callback from either one wins, and destroying either one removes the
     * entry.
     */
    private Map<String, Status> activityStatuses = new HashMap<>();

    public enum Status {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, NONE
    }

    private ActivityLifecycleManager() {
    }

    private static abstract class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, which is the first getInstance call. JVM
         * class initialisation guarantees this single construction happens once, even across
         * threads, without explicit locking.
         */
        private static ActivityLifecycleManager instance = new ActivityLifecycleManager();

        static ActivityLifecycleManager getInstance() {
            return instance;
        }
    }

    public static ActivityLifecycleManager getInstance() {
        return InstanceHolder.getInstance();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Lifecycle callback
    //-----------------------------------------------------------------------------------------------------------------

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (activity != null) {
                activityStatuses.put(activity.getClass().getName(), Status.CREATED);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                activityStatuses.put(activity.getClass().getName(), Status.STARTED);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                activityStatuses.put(activity.getClass().getName(), Status.RESUMED);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity != null) {
                activityStatuses.put(activity.getClass().getName(), Status.PAUSED);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity != null) {
                activityStatuses.put(activity.getClass().getName(), Status.STOPPED);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                activityStatuses.remove(activity.getClass().getName());
            }
        }
    };

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }
}
