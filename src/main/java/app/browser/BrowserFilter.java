package app.browser;

/**
 * Decides whether a browser may be used for the authorization flow.
 */
public interface BrowserFilter {
    boolean accept(BrowserPackage browser);
}
