/*
 * A Fragment that hosts the login WebView and publishes progress, errors and the auth code to a
 * WebAuthViewModel shared with its activity. It reads its setup from the arguments newInstance
 * stores, builds its listeners, sets up the WebView with an AuthWebViewClient and a
 * WebChromeClient, and then loads the base URL, as a POST when enabled. Errors the client reports
 * are sorted into SSL or web errors and shown in an error layout over a blank page, with a retry
 * button that reloads the failed URL. A layout listener watches height changes of the view and
 * calls the script the client injects, to re-centre the focused input. In onViewCreated the
 * listeners must exist before setupWebView, which hands progressListener to the client.
 */
package com.pelvivio.passport2.webview;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelvivio.passport2.PassportWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import resources.Ids;
import resources.Layouts;
import app.passport.MetaDataReader;
import resources.Strings;

public class LoginFragment extends Fragment {
    /**
     * Built in onViewCreated; it forwards each auth code to the view model.
     */
    private PassportWebView.WebViewAuthListener authListener;
    private PassportWebView.WebViewProgressListener progressListener;
    private String baseUrl;
    private boolean enablePost;

    /**
     * Scoped to the activity, so the activity and its other fragments get the same instance.
     */
    private WebAuthViewModel viewModel;

    /**
     * Set to null in onDestroyView, after which the helpers that check it do nothing.
     */
    private WebView webView;
    private View errorLayout;
    /**
     * Kept so that onDestroyView can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Zero means no height has been measured yet.
     */
    private int lastHeight = 0;

    public static LoginFragment newInstance(String baseUrl,
                                            String authRedirectScheme,
                                            boolean enablePost,
                                            boolean handleSslErrors,
                                            boolean enableCache) {

        // The bundle keys here must match those read in onViewCreated and setupWebView.
        LoginFragment frag = new LoginFragment();

        Bundle bundle = new Bundle();
        bundle.putString("web_view.url", baseUrl);
        bundle.putBoolean("web_view.enable_post", enablePost);
        bundle.putBoolean("web_view.handle_sslError", handleSslErrors);

        // The redirect key is left out when null, so it reads back as null and setupWebView falls
        // back to MetaDataReader.
        if (null != authRedirectScheme) {
            bundle.putString("web_view.redirect_uri", authRedirectScheme);
        }
        bundle.putBoolean("web_view.use_cache", enableCache);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * when webview height is changed
     * used to move the focus input to middle of the page
     */
    private void onHeightChanged(int newHeight) {
        // Skips the first measurement and zero heights. For example, a change from 1800 to 1100
        // calls androidCall(), while a change from 0 to 1800 only records the height.
        if (lastHeight != 0 &&
                newHeight != lastHeight &&
                newHeight != 0) {
            webView.loadUrl("javascript:androidCall();", null);
        }
        lastHeight = newHeight;
    }

    private void loadUrlWithPost(String url) {
        // Hides any error layout left from an earlier failure and reports 1 so progress shows at
        // once.
        errorLayout.setVisibility(View.GONE);
        if (null != progressListener) {
            progressListener.onWebViewProgress(1);
        }

        if (this.enablePost) {
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
            }
            if (null != parsedUrl) {
                String query = parsedUrl.getQuery();

                if (null != query) {
                    webView.postUrl(url, query.getBytes(StandardCharsets.UTF_8));
                } else {
                    webView.loadUrl(url);
                }
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the view model exists before any listener built in onViewCreated
        // posts to it.
        viewModel = new ViewModelProvider(requireActivity()).get(WebAuthViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.loginFragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The layout listener is removed first so it cannot call onHeightChanged once webView is
        // null; the views are detached before the WebView is destroyed.
        if (null != getView()) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            ((ViewGroup) getView()).removeAllViews();
            if (null != webView) {
                webView.destroy();
                this.webView = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Returns the URL's host. If parsing throws, it returns the raw URL instead; a URL with no
     * host gives the empty string.
     */
    private String extractHost(String url){
        String host = url;
        try{
            host = Uri.parse(url).getHost();
        } catch(Exception ex) {}

        if(null == host) host = "";

        return host;
    }

    /**
     * Puts host into the template's %s and bolds the first place it appears. For example, the
     * template "Cannot reach %s." with host "a.com" bolds characters 13 to 18.
     */
    private Spannable buildErrorMessage(String host, @StringRes int strRid){
        String msgTemplate = getString(strRid);
        String msg = String.format(Locale.US, msgTemplate, host);

        int startIndex = msg.indexOf(host);
        int endIndex = startIndex + host.length();
        Spannable spannable = new SpannableStringBuilder(msg);
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // These defaults are used only when the fragment has no arguments.
        baseUrl = "https://login.example";
        String authRedirectScheme = null;
        boolean enableCache = true;

        if (null != args) {
            baseUrl = args.getString("web_view.url");
            enablePost = args.getBoolean("web_view.enable_post");
            enableCache = args.getBoolean("web_view.use_cache");

            authRedirectScheme = args.getString("web_view.redirect_uri");
        } else {
            enablePost = false;
        }

        // Created here so setupWebView can hand this same instance to AuthWebViewClient.
        this.progressListener = new PassportWebView.WebViewProgressListener() {

            private boolean isSslError(int errorCode) {
                // Covers SslError codes from SSL_NOTYETVALID to SSL_INVALID, plus the SSL-unknown
                // code.
                return (errorCode >= SslError.SSL_NOTYETVALID && errorCode <= SslError.SSL_INVALID) ||
                        PassportWebView.WebViewProgressListener.ERROR_CODE_SSL_UNKNOWN == errorCode;
            }
            private boolean isWebError(int errorCode) {
                // Covers WebViewClient's negative error codes from ERROR_UNSAFE_RESOURCE up to
                // ERROR_UNKNOWN. ERROR_CODE_NETWORK_UNAVAILABLE falls in this range too.
                return (errorCode <= WebViewClient.ERROR_UNKNOWN && errorCode >= WebViewClient.ERROR_UNSAFE_RESOURCE);
            }
            @Override
            public void onWebViewProgress(int percentage) {
                viewModel.postProgress(percentage);
            }

            @Override
            public void onWebViewReceivedError(String url, int errorCode, String errorMessage) {
                if(isSslError(errorCode)){
                    showSslError(url, errorCode);
                } else if(isWebError(errorCode)){
                    showWebError(url, errorCode, errorMessage);
                }
                // Each error reaches the view model, including codes that fit neither range and so
                // show no error screen.
                viewModel.postWebViewError(url, errorCode, errorMessage);
            }
        };

        this.authListener = new PassportWebView.WebViewAuthListener() {
            @Override
            public void onWebViewAuthCode(String code) {
                viewModel.postAuthCode(code);
            }
        };

        // Must be found before loadBaseUrl, because loadUrlWithPost hides it.
        errorLayout = view.findViewById(Ids.errorLayout);

        // initialize webview
        webView = view.findViewById(Ids.webView);
        // Runs after progressListener is set, because setupWebView passes it to the client; the
        // client would keep null otherwise.
        setupWebView(webView, authRedirectScheme, enableCache);

        // monitor height change
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (null != getView()) {
                    onHeightChanged(getView().getMeasuredHeight());
                }
            }
        };

        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Loads last, once the client, listeners and layout watcher are all in place.
        loadBaseUrl();
    }

    /**
     * setup webview with settings and webview client
     */
    private void setupWebView(WebView webView, String authRedirectScheme, Boolean enableCache) {
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        Context context = requireContext();

        // A redirect scheme given in the arguments overrides the MetaDataReader lookup.
        if (null == authRedirectScheme) {
            authRedirectScheme = MetaDataReader.getMetaDataString(context, "appAuthRedirectScheme");
        }

        Bundle args = getArguments();
        final boolean handleSslError;
        if (null != args) {
            // The SSL flag is read here from the arguments, not passed in like the other settings.
            handleSslError = args.getBoolean("web_view.handle_sslError", false);
        } else {
            handleSslError = false;
        }

        AuthWebViewClient authWebViewClient = new AuthWebViewClient(
                authRedirectScheme,
                handleSslError,
                context,
                new AuthWebViewClient.RedirectCallback() {
                    @Override
                    public void onRedirect(Uri uri) {
                        // Because the client moves the fragment into the query, a code sent in the
                        // fragment is found here too; if there is none, null is forwarded.
                        String code = uri.getQueryParameter("code");
                        if (null != authListener) {
                            authListener.onWebViewAuthCode(code);
                        }
                    }
                });

        authWebViewClient.setProgressListener(this.progressListener);

        webView.setWebViewClient(authWebViewClient);

        // set webview for progress using WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view2, int newProgress) {
                if (null != progressListener) {
                    progressListener.onWebViewProgress(newProgress);
                }
                viewModel.postProgress(newProgress);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected focus script and the androidCall() call to run.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Cache settings are changed only to turn caching off; otherwise the WebView default is
        // kept.
        if (!enableCache) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    private void showBlankPage() {
        if (null != webView)
            webView.loadUrl("about:blank");
    }

    private void webErrorRetry(String url, View view) {
        // Hides the error screen and retries the failed URL with the same POST rule.
        errorLayout.setVisibility(View.GONE);
        loadUrlWithPost(url);
    }
    private void showWebError(String url, int errorCode, String description) {
        // only for the page currently shown
        if(null == webView || !url.equals(webView.getUrl())) return;

        // A blank page is loaded so the failed content does not show around the error layout.
        showBlankPage();

        String host = extractHost(url);

        errorLayout.setVisibility(View.VISIBLE);

        TextView errTitle = errorLayout.findViewById(Ids.errorTitle);
        TextView errMessage = errorLayout.findViewById(Ids.errorMessage);
        TextView errCaption = errorLayout.findViewById(Ids.errorCaption);

        // ERROR_CODE_NETWORK_UNAVAILABLE gets the network title; every other web error gets the
        // general one.
        errTitle.setText((errorCode == PassportWebView.WebViewProgressListener.ERROR_CODE_NETWORK_UNAVAILABLE) ?
                getString(Strings.networkErrorTitle) :
                getString(Strings.webErrorTitle)
        );

        errMessage.setText(buildErrorMessage(host, Strings.webErrorMessage));

        // A null description falls back to the default caption, but an empty one still replaces
        // it.
        if (null != description) errCaption.setText(description);
        else errCaption.setText(Strings.webErrorCaption);

        // button
        final LoginFragment that = this;

        // setOnClickListener replaces the previous handler, so the button retries only the URL of
        // the latest error.
        errorLayout.findViewById(Ids.retryButton).setOnClickListener((view)->{
            that.webErrorRetry(url, view);
        });
    }

    private void sslRetry(String url, View view){
        errorLayout.setVisibility(View.GONE);
        loadUrlWithPost(url);
    }
    private void showSslError(String url, int errorCode) {
        // Unlike showWebError, this does not check the URL against the current page, so any SSL
        // error replaces what is shown.
        showBlankPage();

        String host = extractHost(url);

        errorLayout.setVisibility(View.VISIBLE);
        TextView errTitle = errorLayout.findViewById(Ids.errorTitle);
        TextView errMessage = errorLayout.findViewById(Ids.errorMessage);
        TextView errCaption = errorLayout.findViewById(Ids.errorCaption);

        // set notice
        errTitle.setText(getString(Strings.sslErrorTitle));
        errMessage.setText(buildErrorMessage(host, Strings.sslErrorMessage));
        errCaption.setText(Strings.sslErrorCaption);

        // configure button
        final LoginFragment that = this;

        errorLayout.findViewById(Ids.retryButton).setOnClickListener((view)->{
            that.sslRetry(url, view);
        });
    }

    /**
     * Public so a caller can reload from the base URL, using the same POST rule as the first load.
     */
    public void loadBaseUrl() {
        loadUrlWithPost(baseUrl);
    }
}
