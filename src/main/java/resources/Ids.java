package resources;

import com.pelvivio.aps.tenk.R;

/**
 * The login fragment's view ids: app R entries under the passport module's names.
 */
public abstract class Ids {
    public static final int errorLayout = R.id.error_layout;
    public static final int webView = R.id.web_view;
    public static final int errorTitle = R.id.error_title;
    public static final int errorMessage = R.id.error_message;
    public static final int errorCaption = R.id.error_caption;
    public static final int retryButton = R.id.retry_button;
}
