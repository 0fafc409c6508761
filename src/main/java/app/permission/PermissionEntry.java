/*
 * Pairs a permission name with the rationale text shown for it; both are fixed at construction.
 */
package app.permission;

class PermissionEntry {

    private final String permission;
    private final String rationale;

    public PermissionEntry(String permission, String rationale) {
        this.permission = permission;
        this.rationale = rationale;
    }

    public String getRationale() {
        return rationale;
    }

    public String getPermission() {
        return permission;
    }
}
