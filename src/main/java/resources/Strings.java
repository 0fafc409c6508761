package resources;

import com.pelvivio.aps.tenk.R;

/**
 * The login fragment's error texts: app R entries under the passport module's names. The messages
 * are format strings whose %s is the host.
 */
public abstract class Strings {
    public static final int networkErrorTitle = R.string.passport_network_error_title;
    public static final int webErrorTitle = R.string.passport_web_error_title;
    public static final int webErrorMessage = R.string.passport_web_error_message;
    public static final int webErrorCaption = R.string.passport_web_error_caption;
    public static final int sslErrorTitle = R.string.passport_ssl_error_title;
    public static final int sslErrorMessage = R.string.passport_ssl_error_message;
    public static final int sslErrorCaption = R.string.passport_ssl_error_caption;
}
