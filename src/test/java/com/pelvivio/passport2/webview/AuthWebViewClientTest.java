/*
 * Drives the login WebView client under Robolectric with hand-made requests. An ordinary page URL
 * is left for the WebView to load, while a URL under the redirect URI is intercepted and handed to
 * the callback.
 */
package com.pelvivio.passport2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login page's redirect: the code is read from the fragment, other pages load as usual. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthWebViewClientTest {

    @Test
    public void takesTheCodeFromTheRedirectFragment() {
        String[] code = new String[1];
        // The lambda writes into a one-element array because it may only capture effectively final
        // locals.
        AuthWebViewClient client = new AuthWebViewClient("tenk://callback", false, RuntimeEnvironment.getApplication(),
                uri -> code[0] = uri.getQueryParameter("code"));
        // False lets the WebView load the login page itself. Passing a null view works because the
        // client does not use the view on these paths.
        assertFalse(client.shouldOverrideUrlLoading(null, request("http://127.0.0.1/v5/auth/login")));
        // The code arrives in the fragment, yet the callback reads it with getQueryParameter. The
        // client must therefore hand over a URI carrying the fragment's pairs as a query, or
        // code[0] would stay null.
        assertTrue(client.shouldOverrideUrlLoading(null, request("tenk://callback#state=s&code=c0de")));
        assertEquals("c0de", code[0]);
    }

    /**
     * Only getUrl varies between calls. Every request is otherwise a main-frame GET redirect made
     * without a user gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
