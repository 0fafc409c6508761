/*
 * Collects permission requests for a Context. It turns string resources into text and wraps each
 * rationale message, dialog title and button text in a Rationale. Each add method resolves more
 * strings and calls the next one, ending in addPermissionRequest. build returns the collected
 * requests as an array.
 */
package app.permission;

import android.content.Context;

import com.pelvivio.android.permissions.PermissionRequest;
import com.pelvivio.android.permissions.Rationale;

import java.util.ArrayList;
import java.util.List;

public final class RuntimePermissionBuilder {

    private final Context context;
    private final List<PermissionRequest> requests = new ArrayList<>();

    public RuntimePermissionBuilder(Context context) {
        this.context = context;
    }

    public final RuntimePermissionBuilder addPermission(String permission, int rationaleRes) {
        return addPermissionWithTitle(permission, null, rationaleRes);
    }

    public final RuntimePermissionBuilder addPermissionWithTitle(String permission, String rationaleTitle, int rationaleRes) {
        // Uses the shared default dialog title and positive text; the caller's rationaleTitle is
        // passed on separately.
        String title = context.getString(PermissionStrings.TITLE_RES_ID);
        String okText = context.getString(PermissionStrings.POSITIVE_TEXT_RES_ID);
        return addPermissionWithRationale(permission, rationaleTitle, title, rationaleRes, okText);
    }

    public final RuntimePermissionBuilder addPermissionWithRationale(
            String permission,
            String rationaleTitle,
            String rationalTitle,
            int rationalRes,
            String okText) {
        String rational = context.getString(rationalRes);
        return addPermissionRequest(
                permission,
                rationaleTitle,
                rationalTitle,
                rational,
                okText);
    }

    public final RuntimePermissionBuilder addPermissionRequest(
            String permission,
            String rationaleTitle,
            String rationalTitle,
            String rational,
            String okText) {
        // rationalTitle becomes the Rationale's title, while rationaleTitle goes to the
        // PermissionRequest itself; addPermission passes null for it.
        requests.add(new PermissionRequest(
                permission,
                new Rationale(rationalTitle, rational, okText),
                rationaleTitle));
        return this;
    }

    public final PermissionRequest[] build() {
        return requests.toArray(new PermissionRequest[0]);
    }
}
