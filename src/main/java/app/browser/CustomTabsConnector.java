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
import z.b_2;
import z.c_2;
import z.d_2;
import z.e_2;
import z.f_2;

/**
 * Connects to an installed, custom-tabs-capable browser.
 * Client should first call {@link CustomTabsConnector#bindService} to setup a {@link e_2}
 * and get a {@link c_2}, then obtain {@link f_2} instances through the {@link c_2} object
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
    private e_2 connection;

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
     * Binds to the {@link c_2} and stores the reference in this object.
     *
     * @param packageName The package name for the Custom Tabs provider.
     */
    public synchronized void bindService(String packageName) {
        // unbind never clears connection, so an instance binds at most once, and later calls are
        // ignored even for another package.
        if (connection != null) return;

        connection = new e_2() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, c_2 customTabsSession) {
                customTabsSession.f(0L);
                storeService(customTabsSession);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                storeService(null);
            }

            private void storeService(c_2 customTabsSession) {
                serviceRef.set(customTabsSession);
                connectedLatch.countDown();
            }
        };

        final Context context = (Context) contextRef.get();
        if (context != null) {
            // A false result means no callback will come, so the latch is released here to spare
            // getSession the full wait.
            final boolean success = c_2.a(context, packageName, connection);
            if (!success) {
                connectedLatch.countDown();
            }
        } else {
            connectedLatch.countDown();
        }
    }

    /**
     * Creates a new {@link f_2}. If URLs are provided, will attempt to
     * prefetch the URLs using the new session.
     *
     * @param callback For page-load events, may be null.
     * @param urls     URLs to prefetch.
     * @return A new {@link f_2}, or null if no client is connected or no session was created.
     */
    public f_2 newSession(b_2 callback, Uri... urls) {
        c_2 session = getSession();
        if (session == null) return null;
        f_2 fSession = session.d(callback);
        if (fSession == null) return null;
        if (urls != null && urls.length > 0) {
            List otherLikelyBundles = UriUtils.toBundleList(urls, 1);
            fSession.f(urls[0], null, otherLikelyBundles);
        }
        return fSession;
    }

    /**
     * Creates a session for the given urls without a callback.
     *
     * @param urls The urls to prefetch.
     * @return A {@link d_2.b_2} wrapping the new session.
     */
    public d_2.b_2 mayLaunchUrl(Uri... urls) {
        f_2 session = newSession(null, urls);
        // The session may be null; the wrapper is built anyway.
        return new d_2.b_2(session);
    }

    /**
     * Unbinds from the {@link c_2}. Always call this to avoid a ServiceConnection leak.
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
     * Waits up to one second for the connection and returns the {@link c_2},
     * or null if none is connected.
     */
    public c_2 getSession() {
        try {
            // The await result is ignored, so a timeout simply returns whatever is stored,
            // possibly null. Releasing the latch on interrupt lets later calls return without
            // waiting.
            connectedLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Yield quietly.
            connectedLatch.countDown();
        }
        return (c_2) serviceRef.get();
    }
}
