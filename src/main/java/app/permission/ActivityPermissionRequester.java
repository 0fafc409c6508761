package app.permission;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.core.app.ActivityCompat;

/**
 * Holds the activity weakly, so a pending request does not keep it alive. Once it is collected,
 * requests do nothing.
 */
class ActivityPermissionRequester extends BasePermissionRequester {

    private final WeakReference<Activity> activityRef;

    public ActivityPermissionRequester(Activity activity, int requestCode,
            List<PermissionEntry> permissions) {
        super(requestCode, permissions);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    Context getContext() {
        return activityRef.get();
    }

    @Override
    void requestPermissionsDirectly(Callback callback, String... permissions) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        Activity activity = activityRef.get();
        if (activity == null) {
            // With the activity gone, this reports that a rationale is needed.
            return true;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
