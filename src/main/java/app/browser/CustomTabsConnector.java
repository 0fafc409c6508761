package app.browser;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import browser.customtabs.UriUtils;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Connects to an installed, custom-tabs-capable browser.
 * Client should first call {@link CustomTabsConnector#bindService} to setup a {@link CustomTabsServiceConnection}
 * and get a {@link CustomTabsClient}, then obtain {@link CustomTabsSession} instances through the {@link CustomTabsClient} object
 * returned from {@link CustomTabsConnector#getSession()}.
 */
public class CustomTabsConnector {
    private static final String TAG = "e";
    /**
     * Weak, so this connector does not keep the Context alive; once it is collected, binding and
     * unbinding do nothing.
     */
    private final WeakReference contextRef;
    /**
     * Released once, on the first of connect, disconnect, failed bind or a collected Context;
     * later waits return at once.
     */
    private final CountDownLatch connectedLatch;
    private final AtomicReference serviceRef;
    private CustomTabsServiceConnection connection;

    /**
     * Creates a new instance.
     *
     * @param context The Context to bind with.
     */
    public CustomTabsConnector(Context context) {
        contextRef = new WeakReference<>(context);
        serviceRef = new AtomicReference<>();
        connectedLatch = new CountDownLatch(1);
    }

    /**
     * Binds to the {@link CustomTabsClient} and stores the reference in this object.
     *
     * @param packageName The package name for the Custom Tabs provider.
     */
    public synchronized void bindService(String packageName) {
        // unbind never clears connection, so an instance binds at most once, and later calls are
        // ignored even for another package.
        if (connection != null) return;

        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsSession) {
                customTabsSession.warmup(0L);
                storeService(customTabsSession);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                storeService(null);
            }

            private void storeService(CustomTabsClient customTabsSession) {
                serviceRef.set(customTabsSession);
                connectedLatch.countDown();
            }
        };

        final Context context = (Context) contextRef.get();
        if (context != null) {
            // A false result means no callback will come, so the latch is released here to spare
            // getSession the full wait.
            final boolean success = CustomTabsClient.bindCustomTabsService(context, packageName, connection);
            if (!success) {
                connectedLatch.countDown();
            }
        } else {
            connectedLatch.countDown();
        }
    }

    /**
     * Creates a new {@link CustomTabsSession}. If URLs are provided, will attempt to
     * prefetch the URLs using the new session.
     *
     * @param callback For page-load events, may be null.
     * @param urls     URLs to prefetch.
     * @return A new {@link CustomTabsSession}, or null if no client is connected or no session was created.
     */
    public CustomTabsSession newSession(CustomTabsCallback callback, Uri... urls) {
        CustomTabsClient session = getSession();
        if (session == null) return null;
        CustomTabsSession fSession = session.newSession(callback);
        if (fSession == null) return null;
        if (urls != null && urls.length > 0) {
            List otherLikelyBundles = UriUtils.toBundleList(urls, 1);
            fSession.mayLaunchUrl(urls[0], null, otherLikelyBundles);
        }
        return fSession;
    }

    /**
     * Creates a session for the given urls without a callback.
     *
     * @param urls The urls to prefetch.
     * @return A {@link CustomTabsIntent.Builder} wrapping the new session.
     */
    public CustomTabsIntent.Builder mayLaunchUrl(Uri... urls) {
        CustomTabsSession session = newSession(null, urls);
        // The session may be null; the wrapper is built anyway.
        return new CustomTabsIntent.Builder(session);
    }

    /**
     * Unbinds from the {@link CustomTabsClient}. Always call this to avoid a ServiceConnection leak.
     */
    public synchronized void unbind() {
        if (connection == null) return;
        Context context = (Context) contextRef.get();
        if (context != null) {
            // Skipped if the Context was collected; serviceRef is cleared either way.
            context.unbindService(connection);
        }
        serviceRef.set(null);
    }

    /**
     * Waits up to one second for the connection and returns the {@link CustomTabsClient},
     * or null if none is connected.
     */
    public CustomTabsClient getSession() {
        try {
            // The await result is ignored, so a timeout simply returns whatever is stored,
            // possibly null. Releasing the latch on interrupt lets later calls return without
            // waiting.
            connectedLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Yield quietly.
            connectedLatch.countDown();
        }
        return (CustomTabsClient) serviceRef.get();
    }
}
