/*
 * Hosts a WebView that loads the URL from the extra.web.url intent extra, with back and forward
 * buttons shown only when the page history allows. The shared client shows a progress bar while
 * pages load and retries some failures once. It routes mailto: and tel: links to other apps, and
 * turns SSL errors and form resubmissions into WHAT-coded messages for a Handler, which builds the
 * matching AlertDialog. Pages that open new windows get child WebViews stacked in the same
 * container; these are removed when closed and destroyed with the activity. onCreate finds the
 * progress bar and creates the handler before initWebView and loadUrl, because the clients and
 * cancelLoading depend on both.
 */
package com.pelvivio.aps.runner.ui.view.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.utils.TrainerColors;
import utils.WebUrlUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

/**
 * Abstract implementation of an Activity that has a WebView inside.
 */
public abstract class AbsWebViewActivity extends RunnerCompatBaseActivity {
    private final static String TAG = "AbsWebViewActivity";

    /**
     * Used by the main WebView and by every popup window made in onCreateWindow; each instance
     * keeps its own lastErrorUrl.
     */
    protected class CompatWebViewClient extends WebViewClient {
        /**
         * URL last retried after a redirect-loop or host-lookup error; a second failure of the
         * same URL stops loading instead of retrying again.
         */
        protected String lastErrorUrl = "";

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // The WebView's two callback messages are packed under WHAT 2 so the handler can ask
            // the user and send whichever one they choose.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("WHAT", 2);
            b.putParcelable("dontResend", dontResend);
            b.putParcelable("resend", resend);

            msg.setData(b);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressVisible(false);
            updateNavButtons();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressVisible(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Retry a failing URL once for redirect loops and host lookup failures
            if (errorCode == ERROR_REDIRECT_LOOP || errorCode == ERROR_HOST_LOOKUP) {
                // Example: URL A fails with a host lookup error, so lastErrorUrl becomes A and A
                // reloads. If A fails again the URLs match and cancelLoading runs, which prevents
                // an endless retry loop.
                if (failingUrl != null && !failingUrl.equals(lastErrorUrl)) {
                    lastErrorUrl = failingUrl;
                    view.loadUrl(failingUrl);
                } else {
                    cancelLoading();
                }
            } else {
                cancelLoading();
            }
            updateNavButtons();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("WHAT", 1);
            msg.setData(b);

            // An open dialog still holds an earlier request, which is answered before it is replaced.
            if (sslDialog != null && sslDialog.isShowing() && sslErrorHandler != null
                    && sslErrorHandler != handler) {
                sslErrorHandler.cancel();
            }

            // Stored so the dialog's buttons and cancel listener can answer this request.
            sslErrorHandler = handler;

            // WHAT 1 makes the handler show the SSL warning dialog.
            messageHandler.sendMessage(msg);

            cancelLoading();
            updateNavButtons();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the link was handled here and must not load; false
            // lets the WebView load it normally.
            if (url.startsWith("mailto:")) {

                Intent mailer = new Intent(android.content.Intent.ACTION_SENDTO);
                mailer.setData(Uri.parse(url));
                mailer.putExtra(android.content.Intent.EXTRA_TEXT, "Sent from android");
                startActivity(Intent.createChooser(mailer, "Send Mail ..."));
                return true;
            } else if (url.startsWith("tel:")) {
                Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                // A device with no dialer just ignores the tap, and the tel: link is still
                // consumed.
                try {
                    startActivity(phone);
                } catch (ActivityNotFoundException e) {
                    // No dialer app on this device.
                }
                return true;
            } else {
                return false;
            }
        }
    }

    protected CompatWebViewClient webClient;

    // AlertDialogs for web view
    private AlertDialog sslDialog;

    private SslErrorHandler sslErrorHandler;

    private AlertDialog resubmitDialog;

    private WebView webView;

    private RelativeLayout webViewContainer;

    private View backButton;

    private View forwardButton;

    // Set once the user has chosen to leave the web view.
    private boolean exiting = false;

    private View progressBar;

    /**
     * Receives WHAT-coded messages from the web clients and shows the matching dialog; created in
     * initMessageHandler before the WebView exists, so client callbacks always find it.
     */
    private Handler messageHandler;

    private void initMessageHandler() {
        // A Handler built with no arguments binds to the looper of the creating thread, here the
        // main thread running onCreate.
        messageHandler = new Handler() {
            private void onContinue(DialogInterface dialog, int id) {
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }

            private void onCancel(DialogInterface dialog, int id) {
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }

            private void onDialogCancelled(DialogInterface dialog) {
                sslErrorHandler.cancel();
            }

            @Override
            public void handleMessage(Message msg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsWebViewActivity.this);

                // An earlier SSL dialog is dismissed and a showing resubmission dialog is
                // cancelled, so at most one of them is on screen. Cancelling the resubmission
                // dialog fires its cancel listener, which sends dontResend.
                if (sslDialog != null) {
                    sslDialog.dismiss();
                }

                if (resubmitDialog != null && resubmitDialog.isShowing()) {
                    resubmitDialog.cancel();
                }

                // A message without WHAT reads as 0, matches neither case and shows nothing.
                switch (msg.getData().getInt("WHAT")) {
                case 1:
                    // SSL ERROR
                    builder.setTitle(getResources().getString(R.string.base_webview_sslerror_title));

                    builder.setMessage(getResources().getString(
                            R.string.base_webview_sslerror_message));

                    builder.setPositiveButton(R.string.base_webview_btn_continue, (dialog, id) -> {
                        onContinue(dialog, id);
                    });
                    builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                        onCancel(dialog, id);
                    });

                    builder.setCancelable(true);

                    builder.setOnCancelListener((dialog) -> {
                        onDialogCancelled(dialog);
                    });
                    sslDialog = builder.create();
                    sslDialog.show();
                    break;

                case 2:
                    // RESUBMISSION
                    final Message dontResend = (Message) msg.getData().getParcelable("dontResend");
                    final Message resend = (Message) msg.getData().getParcelable("resend");

                    builder.setTitle(getResources().getString(
                            R.string.base_webview_resubmission_title));
                    builder.setMessage(getResources().getString(
                            R.string.base_webview_resubmission_message));

                    // OK resends the form; the Cancel button, a back press or a later dialog
                    // replacing this one all send dontResend instead.
                    builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        resend.sendToTarget();
                    });
                    builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                        dontResend.sendToTarget();
                    });
                    builder.setCancelable(true);
                    builder.setOnCancelListener((dialog) -> {
                        dontResend.sendToTarget();
                    });

                    resubmitDialog = builder.create();
                    resubmitDialog.show();
                    break;
                }

            }
        };
    }

    private void initActionBar() {
        TransparentActionBar actionBar = findViewById(R.id.actionBar);
        actionBar.setOnCloseClickListener((View view) -> {
            onCloseClick(view);
        });
        actionBar.setCenterText(R.string.event_web_register);
        backButton = actionBar.addLeftButton(R.drawable.ic_web_backward, (View view) -> {
            onBackNavClick(view);
        });
        forwardButton = actionBar.addRightButton(R.drawable.ic_web_forward, (View view) -> {
            onForwardNavClick(view);
        });
    }

    private void initWebView() {
        // Cleared so updateNavButtons can show the buttons again for this WebView.
        this.exiting = false;

        webViewContainer = findViewById(R.id.web_view_container);

        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Multiple-window support with automatic window opening is what lets window.open in a page
        // reach onCreateWindow below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.requestFocus(View.FOCUS_DOWN);

        initWebClients();
    }

    private void onCloseClick(View target) {
        cancelLoading();
        finish();
    }

    private void onBackNavClick(View target) {
        goBack();
    }

    private void onForwardNavClick(View target) {
        goForward();
    }

    /**
     * Any current load is stopped first; an empty or invalid URL is skipped, leaving the view
     * unloaded.
     */
    private void loadUrl(String url) {
        cancelLoading();
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            logUrlOpen(url);

            webView.loadUrl(url);
        }
    }

    /**
     * Passes the URL to WebUrlUtils under two markers and registers it, before the page starts
     * loading.
     */
    private void logUrlOpen(String url) {
        WebUrlUtils.markUrl(url, AbsWebViewActivity.this,
                "stop_mobi");
        WebUrlUtils.markUrl(url, AbsWebViewActivity.this,
                "mdr_browser");
        WebUrlUtils.registerUrl(AbsWebViewActivity.this, url);
    }

    private void initWebClients() {

        // Created only when still null, so a subclass can assign its own client before this runs.
        if (webClient == null) {
            webClient = new CompatWebViewClient();
        }
        webView.setWebViewClient(webClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Only remove popup windows that are still attached to the container
                if (window != null
                        && AbsWebViewActivity.this.webViewContainer != null
                        && !"mainWindow".equals(window.getTag())
                        && (window.getParent() == AbsWebViewActivity.this.webViewContainer)) {
                    AbsWebViewActivity.this.webViewContainer.removeView(window);
                    window.destroy();
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                    Message resultMsg) {
                // Each popup gets its own WebView, settings and client and is stacked full-size
                // over the main view in the container.
                WebView newWebView = new WebView(AbsWebViewActivity.this);
                WebSettings settings = newWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setSupportMultipleWindows(true);
                settings.setDomStorageEnabled(true);
                newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                newWebView.setWebViewClient(new CompatWebViewClient());
                newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                webViewContainer.addView(newWebView);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // Setting the new view on the transport and sending resultMsg hands the window to
                // the page; returning true reports that a window was supplied.
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message).setCancelable(true);
                (builder).show();
                // The alert is confirmed at once rather than when the dialog closes, so page
                // script resumes while the dialog is still showing.
                result.confirm();
                return true;
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void cancelLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
        setProgressVisible(false);
    }

    private void goBack() {
        // With no history nothing is stopped or navigated, but the buttons are still refreshed.
        if (webView.canGoBack()) {
            cancelLoading();
            webView.goBack();
        }
        updateNavButtons();
    }

    private void goForward() {
        if (webView.canGoForward()) {
            cancelLoading();
            webView.goForward();
        }
        updateNavButtons();
    }

    protected void updateNavButtons() {
        if ((backButton == null) || (forwardButton == null)) {
            return;
        } else {
            // With no WebView, or once exiting is set, both buttons hide regardless of history.
            boolean invisible = (webView == null || exiting);
            boolean canGoBack = !invisible && webView.canGoBack();
            boolean canGoForward = !invisible && webView.canGoForward();
            backButton.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
            forwardButton.setVisibility(canGoForward ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void closeActivity() {
        cancelLoading();
        if ((!exiting) && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            exiting = true;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_event_register);

        initActionBar();

        TrainerColors.setHeaderBackground(this, RunnerAndroidApplication.getInstance().getTrainer(),
                findViewById(R.id.view_root));

        progressBar = findViewById(R.id.progress_bar);

        // Init
        initMessageHandler();
        initWebView();

        // Load URL
        if (getIntent() != null) {
            final String url = getIntent().getStringExtra("extra.web.url");
            loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        cancelLoading();
        if (sslDialog != null) {
            sslDialog.dismiss();
        }
        if (resubmitDialog != null) {
            resubmitDialog.dismiss();
        }
        if (webViewContainer != null) {
            // Popup WebViews added by onCreateWindow are destroyed here; the main view is skipped
            // and destroyed separately afterward.
            for (int i = webViewContainer.getChildCount() - 1; i >= 0; i--) {
                View child = webViewContainer.getChildAt(i);
                if (child instanceof WebView && child != webView) {
                    ((WebView) child).destroy();
                }
            }
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons are recomputed each time the activity returns to the foreground.
        updateNavButtons();
    }
}
