/*
 * A BrowserFilter whose accept returns true for every browser, shared through the single INSTANCE.
 */
package app.browser;

/**
 * Filter that accepts any browser.
 */
public final class AcceptAllFilter implements BrowserFilter {
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    private AcceptAllFilter() {}

    @Override
    public boolean accept(BrowserPackage browser) {
        return true;
    }
}
