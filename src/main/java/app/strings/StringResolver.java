/*
 * Looks up a string by key for a Context, with a separate fallback lookup.
 */
package app.strings;

import android.content.Context;

public interface StringResolver {

    String getValue(Context context, String key);

    String getFallbackValue(Context context, String key);
}
