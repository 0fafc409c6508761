package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import app.analytics.PermissionHelper;

/**
 * A request for runtime permissions (built by ActivityPermissionBuilder). requestPermissions asks
 * for those not held yet and answers the callback once: at once when all are held, otherwise when
 * the user has answered.
 */
public interface PermissionRequest2 {

    void requestPermissions(Callback callback);

    interface Callback {
        /** granted: every permission of the request is held. */
        void onPermissionsResult(int requestCode, boolean granted);
    }

    static boolean hasPermission(Context context, String permission) {
        return PermissionHelper.hasPermission(context, permission);
    }

    /** The permissions not granted, or null when all were (a cancelled request grants none). */
    static String[] getDeniedPermissions(String[] permissions, int[] grantResults) {
        if (permissions.length == 0) {
            // the request was cancelled
            return permissions;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied.isEmpty() ? null : denied.toArray(new String[0]);
    }
}
