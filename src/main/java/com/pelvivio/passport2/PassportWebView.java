/*
 * Helpers that clear the WebView cookie store and attach or detach the login fragment in a host
 * activity, plus the listener interfaces the web view code reports through. addLoginFragment puts
 * the LoginFragment in its container under a fixed tag, and removeLoginFragment finds it again by
 * that tag, so the two tag strings must stay equal. Both listener interfaces extend Serializable.
 */
package com.pelvivio.passport2;

import android.content.Context;
import android.webkit.CookieManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.passport2.webview.LoginFragment;

import java.io.Serializable;

/**
 * a thin static library
 * used to related webview functionalities
 */
public abstract class PassportWebView {
    /**
     * Removes every cookie without a completion callback, then flushes so the removal is written
     * to persistent storage and not only held in memory.
     */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static void addLoginFragment(FragmentActivity activity,
                                        @IdRes int containerId,
                                        String baseUrl,
                                        boolean enablePost,
                                        String authRedirectScheme,
                                        boolean handleSslErrors,
                                        boolean enableCache) {
        // The arguments are passed in a different order from this method's parameters, so
        // authRedirectScheme goes second and enablePost third.
        LoginFragment frag = LoginFragment.newInstance(baseUrl, authRedirectScheme, enablePost, handleSslErrors, enableCache);
        // replace drops any fragment already in the container, so calling this twice leaves one
        // login fragment; commit schedules the transaction and does not run it at once.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, frag, "PassportWebView" + ".LoginFragment")
                .commit();
    }

    public static void removeLoginFragment(FragmentActivity activity) {
        // The tag must match the one built in addLoginFragment, where the two parts join to the
        // same string.
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("PassportWebView.LoginFragment");
        // If no fragment with that tag is attached, nothing happens.
        if (null != frag) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(frag)
                    .commit();
        }
    }



    public interface WebViewProgressListener extends Serializable {
        /**
         * AuthWebViewClient reports this code when an SSL failure comes with no SslError object,
         * and LoginFragment treats it as an SSL error.
         */
        int ERROR_CODE_SSL_UNKNOWN = -100;
        int ERROR_CODE_UNKNOWN = -1;
        int ERROR_CODE_NETWORK_UNAVAILABLE = -2;

        /**
         * @param percentage, between 0 to 100
         *                    100 means finished
         */
        void onWebViewProgress(int percentage);

        /**
         * errorMessage is an empty string when AuthWebViewClient makes up the error itself, as it
         * does for SSL failures.
         */
        void onWebViewReceivedError(String url,
                                    int errorCode,
                                    String errorMessage);
    }

    public interface WebViewAuthListener extends Serializable {
        void onWebViewAuthCode(String code);
    }
}
