/*
 * Gives every activity or fragment whose path starts with the same first segment the same
 * ScopeHolder, and so the same cached instances. The PathSource comes from ScopeRegistry for the
 * component and optional path. getOrCreate attaches the source to an existing holder or starts a
 * new one. release detaches the source and discards the holder once no source is left, so a later
 * getOrCreate begins with an empty instance cache.
 */
package app.bus;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.scope.ScopeRegistry;

import java.util.HashMap;
import java.util.Map;

public abstract class ScopeManager {
    /**
     * Maps a first path segment to its holder and is shared by every caller in the process.
     */
    static Map scopes = new HashMap();

    public static ScopeHolder getScope(Activity activity) {
        return ofActivity(activity, null);
    }

    public static ScopeHolder ofActivity(Activity activity, String path) {
        return getOrCreate(ScopeRegistry.forActivity(activity, path));
    }

    public static ScopeHolder getFragmentScope(Fragment fragment) {
        return ofFragment(fragment, null);
    }

    public static ScopeHolder ofFragment(Fragment fragment, String path) {
        return getOrCreate(ScopeRegistry.forFragment(fragment, path));
    }

    static ScopeHolder getOrCreate(PathSource pathSource) {
        String firstSegment = PathUtils.firstSegment(pathSource);
        // A null segment, which comes from a null or blank path, is a valid HashMap key, so all
        // such sources share one holder.
        ScopeHolder scopeHolder = (ScopeHolder) scopes.get(firstSegment);
        if (scopeHolder == null) {
            ScopeHolder scopeHolder2 = new ScopeHolder(pathSource);
            scopes.put(firstSegment, scopeHolder2);
            return scopeHolder2;
        }
        scopeHolder.addTarget(pathSource);
        return scopeHolder;
    }

    public static void release(PathSource pathSource) {
        String firstSegment = PathUtils.firstSegment(pathSource);
        ScopeHolder scopeHolder = (ScopeHolder) scopes.get(firstSegment);
        if (scopeHolder != null) {
            scopeHolder.removeTarget(pathSource);
            // The holder is removed only after its last source is released; until then, the other
            // sources keep seeing the same instances.
            if (scopeHolder.getTargets().isEmpty()) {
                scopes.remove(firstSegment);
            }
        }
    }
}
