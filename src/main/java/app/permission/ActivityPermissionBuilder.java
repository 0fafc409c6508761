/*
 * Builds requests through an activity: rationale string resources are resolved with the activity,
 * and build returns an ActivityPermissionRequester holding the collected entries and request code.
 */
package app.permission;

import android.app.Activity;

/**
 * Builder for creating {@link PermissionRequest2} instances for requesting permissions using an
 * Activity.
 */
public class ActivityPermissionBuilder extends PermissionRequestBuilder {

    private final Activity activity;

    public ActivityPermissionBuilder(Activity context) {
        this.activity = context;
    }

    @Override
    public PermissionRequest2 build() {
        // With no permissions added there is nothing to ask for, so build returns null and callers
        // must check for it.
        if (requests.isEmpty()) {
            return null;
        }
        return new ActivityPermissionRequester(activity, requestCode, requests);
    }

    @Override
    String getString(int resId) {
        return activity.getString(resId);
    }
}
