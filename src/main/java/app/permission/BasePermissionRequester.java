/*
 * Shared runtime permission flow for requesters. requestPermissions checks each entry and answers
 * at once when all are already granted. Otherwise it stores the callback as pendingCallback, then
 * either shows a rationale dialog or has the subclass request directly. The subclass reports the
 * user's answer back through onRequestPermissionsResult, which passes it to the stored callback.
 * Subclasses supply getContext, shouldShowRationale and requestPermissionsDirectly.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * A {@link PermissionRequest2} that requests the missing permissions at runtime, showing a
 * rationale dialog first when one is needed.
 */
abstract class BasePermissionRequester implements PermissionRequest2 {

    private final List<PermissionEntry> permissions;
    final int requestCode;
    /** Waits for the user's answer; answered once. */
    private Callback pendingCallback;

    public BasePermissionRequester(int requestCode, List<PermissionEntry> permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public void requestPermissions(Callback callback) {
        requestMissingPermissions(permissions, callback);
    }

    abstract Context getContext();
    abstract boolean shouldShowRationale(String permission);
    abstract void requestPermissionsDirectly(Callback callback, String... permission);

    private void requestMissingPermissions(List<PermissionEntry> permissions, Callback callback) {
        Context context = getContext();
        // Without a context the request is dropped and the callback is never called.
        if (context == null) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        List<String> explanations = new ArrayList<>();
        for (PermissionEntry entry : permissions) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(
                    context, entry.getPermission())) {
                // Every denied permission is requested, but only those needing a rationale add
                // text to the dialog.
                boolean shouldShowRationale = shouldShowRationale(entry.getPermission());
                deniedPermissions.add(entry.getPermission());
                if (shouldShowRationale) {
                    explanations.add(entry.getRationale());
                }
            }
        }
        if (deniedPermissions.isEmpty()) {
            callback.onPermissionsResult(requestCode, true);
            return;
        }
        // Stored before the dialog or request so that the later result or cancel can find it.
        pendingCallback = callback;
        if (!explanations.isEmpty()) {
            showRationaleDialog(explanations, deniedPermissions, callback);
        } else {
            requestPermissionsDirectly(callback, deniedPermissions.toArray(
                    new String[deniedPermissions.size()]));
        }
    }

    /**
     * The user's answer to the request: the waiting callback hears whether all were granted.
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Clearing the field before the call delivers each answer at most once, even if results
        // arrive twice.
        Callback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPermissionsResult(requestCode,
                    PermissionRequest2.getDeniedPermissions(permissions, grantResults) == null);
        }
    }

    private void showRationaleDialog(List<String> explanations,
                                   final List<String> deniedPermissions,
                                   final Callback callback) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        StringBuilder rational = new StringBuilder();
        // Joins the texts with a line holding "and": for A, B and C the message is A, and, B, and,
        // C on five lines.
        for (int i = 0; i < explanations.size(); i++) {
            rational.append(explanations.get(i));
            if (i < explanations.size() - 1) {
                rational.append("\n").append("and\n");
            }
        }
        // The dialog has only a positive button, and only confirming it leads to the request.
        // Cancelling it answers the waiting callback with a denial.
        new AlertDialog.Builder(context)
                .setMessage(rational)
                .setPositiveButton(PermissionStrings.POSITIVE_TEXT_RES_ID, (dialog, which) -> {
                    onRationaleConfirmed(callback, deniedPermissions, dialog, which);
                })
                .setOnCancelListener(dialog -> {
                    // Answers only if this dialog's callback is still waiting, so it does not
                    // override an answer already given or a newer request.
                    if (pendingCallback == callback) {
                        pendingCallback = null;
                        callback.onPermissionsResult(requestCode, false);
                    }
                })
                .create()
                .show();
    }

    private void onRationaleConfirmed(Callback callback, List<String> deniedPermissions,
            DialogInterface dialog, int which) {
        // Requests every denied permission, including those that had no rationale text.
        requestPermissionsDirectly(callback, deniedPermissions.toArray(new String[0]));
    }
}
