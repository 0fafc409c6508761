package resources;

import com.pelvivio.aps.tenk.R;

/**
 * The login fragment's view ids: app R entries under the passport module's names.
 */
public abstract class Ids {
    public static final int errorLayout = R.id.passport_login_error_layout;
    public static final int webView = R.id.passport_login_webview;
    public static final int errorTitle = R.id.passport_login_error_title;
    public static final int errorMessage = R.id.passport_login_error_message;
    public static final int errorCaption = R.id.passport_login_error_caption;
    public static final int retryButton = R.id.passport_login_error_retry;
}
