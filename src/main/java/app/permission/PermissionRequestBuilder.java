package app.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for creating {@link PermissionRequest2} instances for requesting permissions.
 */
public abstract class PermissionRequestBuilder {

    /**
     * Stays 0 unless setRequestCode is called.
     */
    int requestCode;
    final List<PermissionEntry> requests = new ArrayList<>();

    PermissionRequestBuilder() {
    }

    /**
     * Add a permission and an explanation.
     *
     * @param permission  The permission to request.
     * @param rationaleRes String resource describing why this permission is needed.
     * @return This Builder instance.
     */
    public PermissionRequestBuilder addPermission(String permission, int rationaleRes) {
        // The rationale text is resolved when the permission is added, not when build is called.
        String rationale = getString(rationaleRes);
        addPermissionText(permission, rationale);
        return this;
    }

    abstract String getString(int resId);

    /**
     * Add a permission and an explanation.
     *
     * @param permission  The permission to request.
     * @param rationale A description of why this permission is needed.
     * @return This Builder instance.
     */
    public PermissionRequestBuilder addPermissionText(String permission, String rationale) {
        // Duplicates are not checked. A permission added twice is checked and requested twice.
        requests.add(new PermissionEntry(permission, rationale));
        return this;
    }

    /**
     * Set the request code for this request.
     * @param requestCode Code to use.
     * @return This Builder instance.
     */
    public PermissionRequestBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public abstract PermissionRequest2 build();
}
