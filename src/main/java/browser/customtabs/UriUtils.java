package browser.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import auth.launcher.Preconditions;

public abstract class UriUtils {

    public static Uri toQueryUri(Uri uri) {
        String uriString = uri.toString();
        // replaceAll takes a regex. Every '#' becomes '?', or '&' when a query is already there,
        // so "a#b=1" parses with the query "b=1" and "a?c=2#b=1" keeps both.
        String replaced = uriString.replaceAll("#", uriString.contains("?") ? "&" : "?");
        return Uri.parse(replaced);
    }

    public static List toBundleList(Uri[] uris, int startIndex) {
        Preconditions.checkArgument(startIndex >= 0, "startIndex must be positive");
        // A null array, or one with no element at or after startIndex, yields an immutable empty
        // list.
        if (uris == null || uris.length <= startIndex) {
            return Collections.emptyList();
        }

        List bundleList = new ArrayList(uris.length - startIndex);
        for (int i = startIndex; i < uris.length; i++) {
            // Null entries are skipped, so the list can be shorter than its initial capacity.
            if (uris[i] == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("android.support.customtabs.otherurls.URL", uris[i]);
            bundleList.add(bundle);
        }
        return bundleList;
    }
}
