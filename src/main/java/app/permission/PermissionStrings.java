package app.permission;

/**
 * These must be valid string resource IDs for every context that resolves them.
 */
public abstract class PermissionStrings {

    /**
     * String resource ID of the default dialog title used by
     * {@link app.permission.RuntimePermissionBuilder}.
     */
    public static final int TITLE_RES_ID = 2131887096;

    /**
     * String resource ID of the default positive text used by
     * {@link app.permission.RuntimePermissionBuilder} and the rationale dialog.
     */
    public static final int POSITIVE_TEXT_RES_ID = 2131887097;
}
