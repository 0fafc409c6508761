/*
 * Reads one string from the application's manifest meta-data through PackageManager. It returns
 * null when the package lookup fails, when there is no meta-data bundle or when the key is absent.
 */
package app.passport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

public abstract class MetaDataReader {
    public static String getMetaDataString(Context context, String key) {
        try {
            BaseBundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;

            if (bundle != null) {
                return bundle.getString(key);
            }

            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
