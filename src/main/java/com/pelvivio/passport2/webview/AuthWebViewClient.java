/*
 * A WebViewClient for the login page that sends progress and errors to an optional listener, adds
 * a script after each page load, handles SSL failures, and catches redirects. Any navigation whose
 * URL starts with the redirect prefix is not loaded; its URL is parsed into a Uri and handed to
 * the callback. SSL failures either open a dialog or are cancelled at once, as handleSslError
 * decides. The progress listener is set after construction and may stay null, so every path checks
 * it before use. The Context is held only weakly, so this client does not keep it alive.
 */
package com.pelvivio.passport2.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.pelvivio.passport2.PassportWebView;

import java.lang.ref.WeakReference;
import java.util.Objects;

class AuthWebViewClient extends WebViewClient {
    /**
     * A null prefix becomes the empty string, and every URL starts with the empty string, so with
     * a null prefix shouldOverrideUrlLoading would catch every navigation.
     */
    private final String redirectPrefix;
    /**
     * A raw WeakReference, so get() returns Object and must be cast when read.
     */
    private final WeakReference contextRef;
    private final RedirectCallback callback;
    private final boolean handleSslError;

    /**
     * Not final: it is set through setProgressListener and may stay null.
     */
    private PassportWebView.WebViewProgressListener progressListener;

    AuthWebViewClient(String redirectPrefix,
                      boolean handleSslError,
                      Context context,
                      RedirectCallback callback) {
        this.redirectPrefix = (null == redirectPrefix) ? "" : redirectPrefix;
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.handleSslError = handleSslError;
    }

    void setProgressListener(PassportWebView.WebViewProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Sends 100 first so any progress display ends, then the error with an empty message, and does
     * nothing if no listener is set.
     */
    private void reportError(String url, int errorCode){
        if(null != progressListener) {
            progressListener.onWebViewProgress(100);
            progressListener.onWebViewReceivedError(url, errorCode, "");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The script only defines global functions and runs none of them. LoginFragment later
        // calls androidCall() when the view height changes. For example, with innerHeight 800, an
        // element top of 1200 and offsetHeight 40, the page scrolls to 1200 - (800 - 40) / 2 =
        // 820. When the top is within the first 800 pixels, it scrolls to (800 - 40) / 2 = 380.
        String script = "javascript:" +
                "function androidGetElOffset(el) {" +
                "  const rect = el.getBoundingClientRect();" +
                "  return {" +
                "    left: rect.left + window.scrollX, " +
                "    top: rect.top + window.scrollY" +
                "  };" +
                "}" +
                "function onAndroidElementFocus() {" +
                "   var focusedElement = document.activeElement;" +
                "   if (null != focusedElement) {" +
                "       moveInputCenterVertical(focusedElement);" +
                "   }" +
                "}" +
                "function moveInputCenterVertical(focusedEl) {" +
                "   if (null == focusedEl) return;" +
                "   var elOffset = androidGetElOffset(focusedEl);" +
                "   var centerVerticalTop = 0;" +
                "   var clientHeight = window.innerHeight;" +
                "   if (clientHeight < elOffset.top) {" +
                "       centerVerticalTop = elOffset.top - (clientHeight - focusedEl.offsetHeight) / 2;" +
                "   } else {" +
                "       centerVerticalTop = (clientHeight - focusedEl.offsetHeight) / 2;" +
                "   }" +
                "   window.scroll(0, centerVerticalTop);" +
                "}" +
                "function androidCall() {" +
                "   onAndroidElementFocus();" +
                "}";
        // The script is evaluated again on every finished page, because each new document loses
        // the functions defined before it; its result is dropped.
        view.evaluateJavascript(script, null);

        // Only http(s) pages report completion, so the about:blank page that LoginFragment loads
        // behind its error layout sends no 100.
        if (url.startsWith("http") || url.startsWith("https")) {
            if (null != progressListener) {
                progressListener.onWebViewProgress(100);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A fixed 5 marks that loading has started, before WebChromeClient progress arrives.
        if (null != progressListener) {
            progressListener.onWebViewProgress(5);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Objects.toString(error);


        // Passes on the platform's own error code and description for the failed request.
        if (null != progressListener) {
            progressListener.onWebViewReceivedError(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
        } else if (null != progressListener) {
            progressListener.onWebViewReceivedError(request.getUrl().toString(), PassportWebView.WebViewProgressListener.ERROR_CODE_UNKNOWN, "");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Context context = (Context) contextRef.get();

        // If the Context is gone, it returns without touching the handler or the listener.
        if (null == context) return;
        if (this.handleSslError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            int primaryError = error.getPrimaryError();
            String message;
            // Turns the primary error into a message; any other code, such as SSL_INVALID, gets
            // the generic text.
            switch (primaryError) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certification is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certification has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certification authority is not trusted.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid.";
                    break;
                default:
                    message = "A generic error of the certification occurred.";
            }
            message += " The web content is not loaded.";

            builder.setTitle("SSL Error")
                    .setMessage(message)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only cancels the request; no progress or error is reported from this
                            // button.
                            handler.cancel();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != progressListener) {
                                progressListener.onWebViewProgress(100);
                            }

                            // The URL is read before stopLoading so the error names the page that
                            // failed.
                            String url = view.getUrl();
                            handler.cancel();
                            view.stopLoading();

                            // The primary error is a small non-negative SslError code, which
                            // LoginFragment classifies as an SSL error.
                            AuthWebViewClient.this.reportError(url, error.getPrimaryError());
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog, for example with the back key, cancels, stops
                            // and reports just as the No button does.
                            String url = view.getUrl();
                            handler.cancel();
                            view.stopLoading();

                            AuthWebViewClient.this.reportError(url, error.getPrimaryError());
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Without a dialog the request is cancelled at once and reported.
            if (null != this.progressListener) {
                progressListener.onWebViewProgress(100);
            }

            String url = view.getUrl();
            handler.cancel();
            view.stopLoading();

            // A null error is reported as ERROR_CODE_SSL_UNKNOWN instead of reading its primary
            // error.
            reportError(url, (null == error) ? PassportWebView.WebViewProgressListener.ERROR_CODE_SSL_UNKNOWN : error.getPrimaryError());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Adds nothing, so every request loads normally.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith(redirectPrefix)) {
            // intercept redirection
            if (null != callback) {
                Uri uri = parseUri(url);
                callback.onRedirect(uri);
            }
            return true;
        }
        return false;
    }

    private static Uri parseUri(String urlstr) {
        // merge the fragment into the query so its parameters can be read as query parameters
        String url = urlstr.replaceAll("#", urlstr.contains("?") ? "&" : "?");
        return Uri.parse(url);
    }

    /**
     * Receives the parsed Uri of a caught redirect; LoginFragment implements it to read the code
     * parameter.
     */
    interface RedirectCallback {
        void onRedirect(Uri uri);
    }
}
