/*
 * Exercises the WebViewClient of the event registration screen directly through Robolectric's
 * WebView shadow. The URL passed in the start intent must be the page loaded. After that, mailto
 * and tel links must be taken by the client and start activities, while a plain https link is left
 * to the WebView. An SSL error must end without the handler's proceed being called, even after the
 * dialog's positive button is tapped.
 */
package com.pelvivio.aps.runner.ui.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The event registration browser loads its page, hands mailto and tel links on to the mail and phone apps, and loads no page over an untrusted certificate. */
@RunWith(RobolectricTestRunner.class)
public class EventRegisterBrowserTest {

    @Test
    public void mailtoAndTelAreHandedOnAndAnUntrustedPageIsNotLoaded() {
        String url = "https://127.0.0.1:8443/static/terms.html";
        EventRegisterActivity browser = Robolectric.buildActivity(EventRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventRegisterActivity.class).putExtra("extra.web.url", url))
                .setup().get();
        WebView page = browser.findViewById(R.id.web_view);
        // The start extra is loaded exactly as given.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // true means the client handled the link and the WebView will not load it.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:races@example.org"));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // The mail intent arrives wrapped in a chooser under EXTRA_INTENT; the dial intent below
        // is started directly.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:races@example.org", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(page, "tel:5551234"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // false leaves the https link, here an image on the same host, for the WebView to load
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://127.0.0.1:8443/static/event.png"));

        // A certificate the system doesn't trust: the page is not loaded, even when Continue is tapped.
        boolean[] proceeded = {false};
        // proceeded is an array so the anonymous handler can set a flag the test reads afterwards;
        // the SslError argument is null.
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { }
        }, null);
        // Runs the main looper so the error dialog is showing before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Lets anything the click posted run before proceeded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }
}
