/*
 * Wraps the AndroidX RequestMultiplePermissions contract so that callers pass PermissionRequest
 * objects instead of permission strings. Before launching, getSynchronousResult checks every
 * requested permission. If all are held, it returns them as granted, and no permission dialog is
 * shown. Otherwise, createIntent turns the requests into a string array and hands it to the
 * wrapped contract. parseResult then wraps that contract's grant map in a PermissionsResults.
 */
package com.pelvivio.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user for the requested permissions and answers with each one's grant. When all are
 * held already, it answers at once without asking.
 */
public class PermissionChecker extends ActivityResultContract<PermissionRequest[], PermissionsResults> {
    /**
     * This delegate builds the system request intent and parses its result; this class only adapts
     * the input and output types.
     */
    private final ActivityResultContracts.RequestMultiplePermissions request =
            new ActivityResultContracts.RequestMultiplePermissions();

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PermissionRequest[] input) {
        return request.createIntent(context, permissions(input));
    }

    @Override
    public SynchronousResult<PermissionsResults> getSynchronousResult(@NonNull Context context, PermissionRequest[] input) {
        // An empty input array skips the loop and returns an empty result synchronously, so no
        // dialog is launched.
        Map<String, Boolean> granted = new HashMap<>();
        for (PermissionRequest permissionRequest : input) {
            if (!isGranted(context, permissionRequest.getPermission())) {
                // A single missing permission makes the launcher fall back to createIntent, which
                // asks for the whole array, including permissions already held.
                return null;
            }
            granted.put(permissionRequest.getPermission(), true);
        }
        return new SynchronousResult<>(new PermissionsResults(granted));
    }

    @Override
    public PermissionsResults parseResult(int resultCode, Intent intent) {
        return new PermissionsResults(request.parseResult(resultCode, intent));
    }

    /**
     * Keeps the order of the input, so the array index of each permission matches the index of its
     * request.
     */
    private static String[] permissions(PermissionRequest[] input) {
        String[] permissions = new String[input.length];
        for (int i = 0; i < input.length; i++) {
            permissions[i] = input[i].getPermission();
        }
        return permissions;
    }
}
