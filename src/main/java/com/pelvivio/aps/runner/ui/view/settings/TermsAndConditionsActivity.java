/*
 * Shows the terms page in a WebView, with the page address formed from the app's base URL and a
 * string resource. The cache mode depends on network availability: LOAD_DEFAULT when online,
 * LOAD_CACHE_ELSE_NETWORK when offline. A load error while in LOAD_DEFAULT reloads once from the
 * cache. A second error, or a first error while offline, shows an error dialog and hides the
 * WebView. http and https links are handed to an external viewer.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

public class TermsAndConditionsActivity extends RunnerCompatBaseActivity {
    /**
     * Kept in a field so the cache retry in onReceivedError can reload the same address.
     */
    private String url;
    private WebView webView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TermsAndConditionsActivity.class));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_about);
        setTrainerBackground(RunnerAndroidApplication.getInstance().getTrainer());
        TransparentActionBar transparentActionBar = (TransparentActionBar) findViewById(R.id.transparentActionBar);
        if (transparentActionBar != null) {
            transparentActionBar.setTitle(R.string.settings_legal, true);
            transparentActionBar.refresh();
        }
        // The two parts are joined with no separator, so any slash between them must already be in
        // one of them.
        this.url = String.format("%s%s", new Object[]{RunnerAndroidApplication.getBaseUrl(), getString(R.string.terms_and_conditions_url)});
        this.webView = (WebView) findViewById(R.id.htmlView);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                TermsAndConditionsActivity.this.showProgress();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                TermsAndConditionsActivity.this.showLoadingDialog();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                TermsAndConditionsActivity.this.showLoadingDialog();
                // First failure retries from the cache; a second one shows the error.
                if (TermsAndConditionsActivity.this.webView.getSettings().getCacheMode() == -1) {
                    TermsAndConditionsActivity.this.webView.getSettings().setCacheMode(1);
                    TermsAndConditionsActivity.this.webView.loadUrl(TermsAndConditionsActivity.this.url);
                    return;
                }
                TermsAndConditionsActivity.this.showErrorDialog();
                // 4 is View.INVISIBLE; the view keeps its space but no longer shows the failed
                // page.
                TermsAndConditionsActivity.this.webView.setVisibility(4);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL or any non-http(s) scheme returns false, which leaves loading to the
                // WebView itself.
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                // http and https links open through an ACTION_VIEW intent, and returning true
                // stops the WebView from loading them.
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return true;
            }
        });
        // The cache mode must be set before the first loadUrl so that the initial request follows
        // it.
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            this.webView.getSettings().setCacheMode(-1);
        } else {
            this.webView.getSettings().setCacheMode(1);
        }
        this.webView.loadUrl(this.url);
    }

    private void showErrorDialog() {
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.settings_terms_and_conditions_error_title).setMessage(R.string.settings_terms_and_conditions_error_message).setPositiveButton(R.string.dialog_ok, null).create().show();
    }
}
