/*
 * Finds installed apps that act as web browsers by resolving a plain http VIEW intent. getBrowsers
 * keeps only handlers whose resolved intent filter is browsable and lists both http and https with
 * no authority. It wraps each one as BrowserPackage entries and marks the packages that also
 * expose a custom tabs service. The system's default handler for the intent is placed at the
 * front. findDefaultBrowser runs that scan and picks one entry through a BrowserFilter.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility for identifying installed browsers.
 */
public abstract class BrowserUtils {
    /**
     * Shared by both lookups in getBrowsers, so the default handler and the candidate list come
     * from the same intent.
     */
    static final Intent VIEW_INTENT = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com"));

    public static List getBrowsers(Context context) {
        PackageManager pm = context.getPackageManager();
        List packagesSupportingCustomTabs = new ArrayList<>();

        // Get default VIEW intent handler.
        Intent activityIntent = VIEW_INTENT;
        // resolveActivity may return null, leaving no default package name; then no entry is moved
        // to the front and insertion order stands.
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent,
                PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER);
        // GET_RESOLVED_FILTER in the query is what fills info.filter, which supportsHttpAndHttps
        // reads. MATCH_ALL widens the query beyond default-only matches.
        for (ResolveInfo info : resolvedActivityList) {
            if (!supportsHttpAndHttps(info)) continue;
            try {
                // A package that cannot be looked up throws NameNotFoundException here and is
                // skipped.
                PackageInfo packageInfo =
                        pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                boolean isDefault = false;
                // A package exposing the custom tabs service is added twice: once here with
                // isDefault true and again below with isDefault false. For the default handler D,
                // the true entry goes to index 0 and the false one to index 1, so [B, C] becomes
                // [D true, D false, B, C]. Other packages have both entries appended.
                if (hasCustomTabsService(pm, info.activityInfo.packageName)) {
                    isDefault = true;
                    BrowserPackage browserPackage = new BrowserPackage(packageInfo, true);
                    if (info.activityInfo.packageName.equals(defaultViewHandlerPackageName)) {
                        packagesSupportingCustomTabs.add(0, browserPackage);
                    } else {
                        packagesSupportingCustomTabs.add(browserPackage);
                    }
                }

                BrowserPackage browserPackage = new BrowserPackage(packageInfo, false);
                if (info.activityInfo.packageName.equals(defaultViewHandlerPackageName)) {
                    packagesSupportingCustomTabs.add(isDefault ? 1 : 0, browserPackage);
                } else {
                    packagesSupportingCustomTabs.add(browserPackage);
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        
        return packagesSupportingCustomTabs;
    }

    private static boolean hasCustomTabsService(PackageManager pm, String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);
        ResolveInfo resolveInfo = pm.resolveService(serviceIntent, 0);
        return resolveInfo != null;
    }

    /**
     * Requires all of these: the VIEW action, the BROWSABLE category, at least one scheme, no
     * authorities, and both http and https among the schemes. It returns as soon as both schemes
     * have been seen. A filter limited to specific hosts has authorities and is rejected.
     */
    private static boolean supportsHttpAndHttps(ResolveInfo info) {
        if (!info.filter.hasAction(Intent.ACTION_VIEW)) return false;
        if (!info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)) return false;

        if (info.filter.schemesIterator() == null) return false;
        if (info.filter.authoritiesIterator() != null) return false;

        Iterator dataSchemes = info.filter.schemesIterator();
        boolean supportsHttp = false;
        boolean supportsHttps = false;
        while (dataSchemes.hasNext()) {
            String scheme = (String) dataSchemes.next();
            supportsHttp = supportsHttp || "http".equals(scheme);
            supportsHttps = supportsHttps || "https".equals(scheme);
            if (supportsHttp && supportsHttps) return true;
        }

        return false;
    }

    /**
     * Returns the first installed browser accepted by the filter, preferring an entry
     * that supports custom tabs.
     */
    public static BrowserPackage findDefaultBrowser(Context context, BrowserFilter filter) {
        // The first accepted entry with isDefault true wins and ends the scan; otherwise the first
        // accepted entry is kept. The result is null when the filter rejects everything or no
        // browsers are found. Because getBrowsers puts the default handler's custom tabs entry
        // first, that entry wins whenever it is accepted.
        List<BrowserPackage> browsers = getBrowsers(context);
        BrowserPackage bestMatch = null;
        for (BrowserPackage browser : browsers) {
            if (!filter.accept(browser)) continue;
            if (browser.isDefault) {
                bestMatch = browser;
                break;
            }
            if (bestMatch == null) {
                bestMatch = browser;
            }
        }
        return bestMatch;
    }
}
