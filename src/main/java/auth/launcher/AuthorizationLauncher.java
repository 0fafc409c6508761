package auth.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.pelvivio.appauth.AuthorizationManagementActivity;

import app.browser.AcceptAllFilter;
import app.browser.BrowserPackage;
import app.browser.BrowserUtils;
import app.browser.CustomTabsConnector;

/**
 * A connection to the service of a custom tabs provider.
 */
public class AuthorizationLauncher {
    private final Context context;

    private final CustomTabsConnector session;

    private final String url;

    private final BrowserPackage config;

    private boolean disposed = false;

    /**
     * Constructs a new launcher for the given url, using the default browser.
     *
     * @param context  the {@link Context} for the request.
     * @param url      the url.
     */
    public AuthorizationLauncher(Context context, String url) {
        // The browser config found here may be null; construction still succeeds, and the failure
        // only surfaces when an intent is built.
        this(context, url, BrowserUtils.findDefaultBrowser(context, AcceptAllFilter.INSTANCE),
                new CustomTabsConnector(context));
    }

    /**
     * Constructs a new launcher for the given url, using the given browser.
     * See also the {@link BrowserUtils} class to help select which browser to use.
     *
     * @param context  the {@link Context} for the request.
     * @param browserConfig the {@link BrowserPackage} for the request.
     * @param url      the url.
     */
    public AuthorizationLauncher(Context context, String url, BrowserPackage browserConfig) {
        this(context, url, browserConfig, new CustomTabsConnector(context));
    }

    /**
     * Package-private so a CustomTabsConnector can be passed in directly. Only the context is
     * null-checked; url and browserConfig are stored as given.
     */
    AuthorizationLauncher(Context context, String url, BrowserPackage browserConfig,
                          CustomTabsConnector session) {
        this.context = (Context) Preconditions.requireNonNull(context);
        this.url = url;
        this.session = session;
        config = browserConfig;

        // The service is bound only for a browser marked default. That is also the only case where
        // buildIntent uses the builder's intent.
        if (config != null && config.isDefault) {
            session.bindService(browserConfig.packageName);
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Service has been disposed and rendered inoperable");
        }
    }

    /**
     * Returns a {@link Intent} to initiate the authorization flow.
     *
     * @param builder {@link CustomTabsIntent} whose intent is used as the base intent
     * @return the {@link Intent} to be used as the launch intent
     */
    private Intent buildIntent(CustomTabsIntent builder) {
        checkNotDisposed();

        // With no browser to target, this is reported the same way startActivity reports a missing
        // activity.
        if (config == null) {
            throw new ActivityNotFoundException();
        }

        Uri requestUri = Uri.parse(url);

        Intent intent;
        // A default browser reuses the builder's intent. Any other browser gets a plain
        // ACTION_VIEW intent.
        if (config.isDefault) {
            intent = builder.intent;
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW);
        }

        // Setting the package limits resolution to the selected browser, so no chooser is offered.
        intent.setPackage(config.packageName);
        intent.setData(requestUri);

        return intent;
    }

    /**
     * Specifies the URLs that the client application is likely to open.
     */
    public CustomTabsIntent.Builder mayLaunchUrl(Uri... likelyUrls) {
        checkNotDisposed();
        return session.mayLaunchUrl(likelyUrls);
    }

    /**
     * Disposes the service connection.
     * Calling this multiple times has no further effect.
     */
    public void dispose() {
        // Makes dispose idempotent: unbind runs at most once.
        if (disposed) {
            return;
        }
        session.unbind();
        disposed = true;
    }

    /**
     * Creates the {@link Intent} to launch an authorization flow. The formed Intent is wrapped
     * by {@link AuthorizationManagementActivity}.
     */
    public Intent createLaunchIntent() {
        // mayLaunchUrl is called with no URLs. It also checks disposal, so a disposed launcher
        // fails here before buildIntent runs.
        CustomTabsIntent builder = mayLaunchUrl().build();

        Intent intent = buildIntent(builder);
        return AuthorizationManagementActivity.c(context, intent);
    }
}
