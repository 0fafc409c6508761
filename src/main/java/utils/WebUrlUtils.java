package utils;

import android.app.Activity;
import android.webkit.CookieManager;

/**
 * Cookies for the pages the in-app browser opens: markUrl sets a flag cookie (name=yes) for the
 * page's site, e.g. stop_mobi, which asks a site not to send its mobile version; registerUrl
 * stores the cookies set so far.
 */
public final class WebUrlUtils {
    private WebUrlUtils() {
    }

    public static void markUrl(String url, Activity activity, String cookieName) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, cookieName + "=yes");
    }

    public static void registerUrl(Activity activity, String url) {
        CookieManager.getInstance().flush();
    }
}
