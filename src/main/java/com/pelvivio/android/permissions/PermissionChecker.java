package com.pelvivio.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for a set of PermissionRequests. A request with a parentPermission is asked only once its
 * parent is granted (Android asks for background location after fine location), so such a
 * request comes out not granted from the round that also asks for its parent.
 */
public class PermissionChecker extends ActivityResultContract<PermissionRequest[], PermissionsResults> {

    private final ActivityResultContracts.RequestMultiplePermissions multiple = new ActivityResultContracts.RequestMultiplePermissions();
    private Map<String, Boolean> known = new HashMap<>();

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    @Override
    public Intent createIntent(Context context, PermissionRequest[] requests) {
        known = new HashMap<>();
        List<String> ask = new ArrayList<>();
        for (PermissionRequest request : requests) {
            String permission = request.getPermission();
            if (hasPermission(context, permission)) {
                known.put(permission, true);
            } else if (request.getParentPermission() == null || hasPermission(context, request.getParentPermission())) {
                ask.add(permission);
            } else {
                known.put(permission, false);
            }
        }
        return multiple.createIntent(context, ask.toArray(new String[0]));
    }

    @Override
    public SynchronousResult<PermissionsResults> getSynchronousResult(Context context, PermissionRequest[] requests) {
        Map<String, Boolean> granted = new HashMap<>();
        for (PermissionRequest request : requests) {
            if (!hasPermission(context, request.getPermission())) {
                return null;
            }
            granted.put(request.getPermission(), true);
        }
        return new SynchronousResult<>(new PermissionsResults(granted));
    }

    @Override
    public PermissionsResults parseResult(int resultCode, Intent intent) {
        Map<String, Boolean> granted = new HashMap<>(known);
        granted.putAll(multiple.parseResult(resultCode, intent));
        return new PermissionsResults(granted);
    }
}
