/*
 * Keeps a short, case-insensitively unique list of search terms in private shared preferences,
 * stored as one JSON array ordered oldest first. Each public call loads the array, derives a new
 * one and writes it back. An empty result removes the stored entry.
 */
package app.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class SearchHistoryStore {
    // Keeps at most 10 entries, dropping the oldest one when full.
    private static String[] appendWithLimit(String[] saved, String added) {
        // Example: three saved entries give size 4, with the three copied to the front and the new
        // term last; ten give size 10, with entries 1 to 9 moved to 0 to 8 and the new term at 9.
        int size = saved == null ? 1 : saved.length + 1;
        boolean trim = saved != null && saved.length == 10;
        if (trim) size = 10;
        String[] history = new String[size];
        if (saved == null) {
            history[0] = added;
        } else {
            System.arraycopy(saved, trim ? 1 : 0, history, 0, saved.length - (trim ? 1 : 0));
            history[history.length - 1] = added;
        }
        return history;
    }

    public static void clear(Context context) {
        save(context, null);
    }

    /**
     * Matching ignores case, and removing an absent term rewrites the list unchanged.
     */
    public static void remove(Context context, String added) {
        save(context, removeEntry(load(context), added));
    }

    private static boolean contains(String[] saved, String added) {
        return -1 != indexOf(saved, added);
    }

    public static String[] load(Context context) {
        return parseJson(preferences(context).getString("history_json", null));
    }

    public static boolean hasHistory(Context context) {
        String[] history = load(context);
        return history != null && history.length > 0;
    }

    private static int indexOf(String[] saved, String added) {
        if (saved != null && saved.length != 0)
            for (int i = 0; i < saved.length; i++) {
                // Compares ignoring case; added must not be null.
                if (added.equalsIgnoreCase(saved[i])) {
                    return i;
                }
            }
        return -1;
    }

    private static String[] parseJson(String str) {
        // Missing, empty or malformed stored JSON all read as no history.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new ObjectMapper().readValue(str, String[].class);
        } catch (IOException e) {
            return null;
        }
    }

    private static String[] removeEntry(String[] saved, String added) {
        if (saved == null || saved.length == 0)
            return null;

        int i = indexOf(saved, added);
        if (-1 != i) {
            if (saved.length == 1)
                return null;

            // For [a, b, c], removing "B" finds index 1, copies [a], then shifts c into slot 1,
            // giving [a, c].
            String[] history = new String[saved.length - 1];
            System.arraycopy(saved, 0, history, 0, i);
            System.arraycopy(saved, i + 1, history, i, history.length - i);

            return history;
        }
        return saved;
    }

    private static void save(Context context, String[] strArr) {
        SharedPreferences.Editor edit = preferences(context).edit();
        // Null or empty arrays delete the key rather than store an empty list, so load returns
        // null.
        if (strArr == null || strArr.length <= 0) {
            edit.remove("history_json");
        } else {
            edit.putString("history_json", toJson(strArr));
        }
        edit.apply();
    }

    public static void remember(Context context, String added) {
        String[] saved = load(context);
        // A term already present in any case is neither added again nor moved to the newest
        // position.
        if (!contains(saved, added)) {
            save(context, appendWithLimit(saved, added));
        }
    }

    private static SharedPreferences preferences(Context context) {
        // Mode 0 is the private mode.
        return context.getSharedPreferences("sp.event.search.history", 0);
    }

    private static String toJson(String[] strArr) {
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        try {
            return new ObjectMapper().writeValueAsString(strArr);
        } catch (JsonProcessingException unused) {
            return null;
        }
    }
}
