/*
 * Checks and requests Android runtime permissions on behalf of a fragment. The has-methods report
 * whether a permission is granted, while the request methods first ask the fragment whether a
 * rationale should be shown. If so, they show an alert explaining the permission and request it
 * only after the user taps the positive button; otherwise they request at once. Each request
 * carries one of the fixed request codes, which the fragment must match in its permission-result
 * callback.
 */
package app.analytics;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.tenk.R;

import com.pelvivio.android.permissions.PermissionChecker;
import androidx.core.content.ContextCompat;
import app.permission.PermissionRequest2;

/**
 * Helper functions for different runtime permissions
 *
 * Request results are delivered to
 * {@link Fragment#onRequestPermissionsResult(int, String[], int[])}
 */
public abstract class PermissionHelper
{
    /**
     * Request codes come back to the fragment's permission-result callback, so they must stay
     * distinct from any other request codes that fragment uses, or a result would be handled by
     * the wrong branch.
     */
    public static final int REQUEST_CODE_WRITE_CALENDAR = 252;

    public static final int REQUEST_CODE_READ_CONTACTS = 254;

    /**
     * Compares the platform's self-check against PERMISSION_GRANTED, so a denied result and any
     * other non-granted result both give false.
     */
    public static boolean hasPermission(Context context, String permission)
    {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(Context context)
    {
        // From Android 13 (API 33) on, the audio media permission is checked instead of external
        // storage write access, so on newer devices a true result means audio files can be read,
        // not that storage can be written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionChecker.isGranted(context, Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            return PermissionChecker.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static boolean hasFineLocationPermission(Context context)
    {
        return PermissionRequest2.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasWriteCalendarPermission(Context context)
    {
        return hasPermission(context, Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean hasReadContactsPermission(Context context)
    {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasReadCalendarPermission(Context context)
    {
        return hasPermission(context, Manifest.permission.READ_CALENDAR);
    }

    /**
     * Requests a single permission through the fragment, so the result is delivered to that
     * fragment's callback with the given request code.
     */
    private static void requestPermission(Fragment fragment, String permission, int requestCode)
    {
        fragment.requestPermissions(new String[]{ permission }, requestCode);
    }

    public static void requestWriteCalendarPermission(final Fragment fragment)
    {
        final String permission = Manifest.permission.WRITE_CALENDAR;

        // This is true when the user has denied the permission before without choosing not to be
        // asked again. The dialog has only a positive button, so dismissing it sends no request
        // and the callback is never invoked.
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            String message = fragment.getString(R.string.permission_explain_write_calendar);

            new AlertDialog.Builder(fragment.getContext())
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.runtime_permission_yes, (dialog, which) -> {
                    requestPermission(fragment, permission, REQUEST_CODE_WRITE_CALENDAR);
                })
                .create()
                .show();
        } else {
            requestPermission(fragment, permission, REQUEST_CODE_WRITE_CALENDAR);
        }
    }

    public static void requestReadContactsPermission(final Fragment fragment)
    {
        final String permission = Manifest.permission.READ_CONTACTS;

        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            String message = fragment.getString(R.string.permission_explain_read_contacts);

            new AlertDialog.Builder(fragment.getContext())
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.runtime_permission_yes, (dialog, which) -> {
                    requestPermission(fragment, permission, REQUEST_CODE_READ_CONTACTS);
                })
                .create()
                .show();
        } else {
            requestPermission(fragment, permission, REQUEST_CODE_READ_CONTACTS);
        }
    }

    public static void requestReadCalendarPermission(final Fragment fragment)
    {
        final String permission = Manifest.permission.READ_CALENDAR;

        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            String message = fragment.getString(R.string.permission_explain_write_calendar);

            new AlertDialog.Builder(fragment.getContext())
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.runtime_permission_yes, (dialog, which) -> {
                    requestPermission(fragment, permission, REQUEST_CODE_WRITE_CALENDAR);
                })
                .create()
                .show();
        } else {
            requestPermission(fragment, permission, REQUEST_CODE_WRITE_CALENDAR);
        }
    }
}
