/*
 * Builds an activity's scope key and, on first use, registers the shared lifecycle listener with
 * the application.
 */
package app.scope;

import android.app.Activity;

import java.util.Objects;

public class ActivityScope extends ScopeKey {
    ActivityScope(Activity activity, String pip) {
        super(ScopeKeys.registerActivityKey(activity, pip));
        Objects.toString(activity);
        // The shared flag keeps the listener from being registered twice.
        if (!ScopeRegistry.registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(ScopeRegistry.activityListener);
            ScopeRegistry.registered = true;
        }
    }
}
