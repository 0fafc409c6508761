/*
 * Turns activities and fragments into scope key strings and remembers, per class, the optional
 * prefix each was registered with. Registration builds the key and stores the prefix. The lookup
 * variants used by lifecycle code recover the stored prefix, so they rebuild the same key without
 * being given it. Unregistration drops the entry.
 */
package app.scope;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

abstract class ScopeKeys {
    /**
     * Activity entries are keyed by bare class name and fragment entries by "/Activity/Fragment",
     * so two instances of one class share an entry.
     */
    static Map<String, String> keysByClassName = new HashMap<>();

    static String fragmentKey(Fragment fragment) {
        return registerFragmentKey(fragment, lookupFragmentKey(fragment));
    }

    static String activityKey(Activity activity) {
        return registerActivityKey(activity, lookupActivityKey(activity));
    }

    static String registerFragmentKey(Fragment fragment, String pip) {
        if (pip != null) {
            // For prefix "p", activity a.Main and fragment a.List this gives "/p/a.Main/a.List";
            // without a prefix it gives "/a.Main/a.List".
            String key = String.format("/%s%s", pip, String.format("/%s/%s", fragment.getActivity().getClass().getName(), fragment.getClass().getName()));
            keysByClassName.put(String.format("/%s/%s", fragment.getActivity().getClass().getName(), fragment.getClass().getName()), pip);
            return key;
        }
        return String.format("/%s/%s", fragment.getActivity().getClass().getName(), fragment.getClass().getName());
    }

    static String registerActivityKey(Activity activity, String pip) {
        if (pip != null) {
            String key = String.format("/%s%s", pip, String.format("/%s", activity.getClass().getName()));
            keysByClassName.put(activity.getClass().getName(), pip);
            return key;
        }
        return String.format("/%s", activity.getClass().getName());
    }

    static String lookupFragmentKey(Fragment fragment) {
        String key = String.format("/%s/%s", fragment.getActivity().getClass().getName(), fragment.getClass().getName());
        return keysByClassName.get(key);
    }

    static String lookupActivityKey(Activity activity) {
        return keysByClassName.get(activity.getClass().getName());
    }

    static void unregisterFragment(Fragment fragment) {
        String key = String.format("/%s/%s", fragment.getActivity().getClass().getName(), fragment.getClass().getName());
        keysByClassName.remove(key);
    }

    static void unregisterActivity(Activity activity) {
        keysByClassName.remove(activity.getClass().getName());
    }
}
