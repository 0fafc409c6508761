/*
 * Caches one scope per key and ties its lifetime to Android lifecycle events. The public factories
 * create a scope on first request and return the cached one afterwards. The listeners feed create,
 * stop and destroy events back into the registry, which rebuilds each key through the stored
 * prefix. On destroy the scope is removed from the cache and released through the scope manager,
 * and the host object is unregistered from the event bus.
 */
package app.scope;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.bus.EventBus;
import app.bus.PathSource;
import app.bus.ScopeManager;

public abstract class ScopeRegistry {
    /**
     * Keyed by the full scope path; holds both activity and fragment scopes.
     */
    static Map<String, PathSource> scopes = new HashMap<>();

    static FragmentLifecycleListener fragmentListener = new FragmentLifecycleListener();

    static ActivityLifecycleListener activityListener = new ActivityLifecycleListener();

    /**
     * Set once the activity listener has been registered with the application.
     */
    static boolean registered = false;


    public static ActivityScope forActivity(Activity activity, String pip) {
        // Registering the key also stores the prefix, so later lifecycle callbacks can rebuild
        // this same id.
        String id = ScopeKeys.registerActivityKey(activity, pip);
        if (!scopes.containsKey(id)) {
            // Read before the constructor runs, because the constructor flips the flag. A listener
            // registered now does not receive a creation event that already happened, so the first
            // scope reports it by hand.
            boolean firstScopeCreated = !registered;
            scopes.put(id, new ActivityScope(activity, pip));
            if (firstScopeCreated) {
                onHostCreated(activity);
            }
        }
        return (ActivityScope) scopes.get(id);
    }

    public static FragmentScope forFragment(Fragment fragment, String pip) {
        // Calling this again for the same class and prefix returns the existing scope without
        // registering another listener.
        String id = ScopeKeys.registerFragmentKey(fragment, pip);
        if (!scopes.containsKey(id)) {
            scopes.put(id, new FragmentScope(fragment, pip));
        }
        return (FragmentScope) scopes.get(id);
    }

    static void onHostCreated(Activity activity) {
        String key = ScopeKeys.activityKey(activity);
        logScopeCreated(scopes.get(key));
    }

    private static void logScopeCreated(PathSource scope) {
        Objects.toString(scope);
    }

    static void onHostStopped(Activity activity) {
        String key = ScopeKeys.activityKey(activity);
        logScopeStopped(scopes.get(key));
    }

    private static void logScopeStopped(PathSource scope) {
        Objects.toString(scope);
    }

    static void onHostDestroyed(Activity activity) {
        String key = ScopeKeys.activityKey(activity);
        // The key is computed before the prefix entry is dropped; unregistering first would yield
        // the unprefixed key and miss a prefixed scope.
        release(key, scopes.get(key), activity);
        ScopeKeys.unregisterActivity(activity);
    }

    static void onFragmentViewCreated(Fragment fragment) {
        String key = ScopeKeys.fragmentKey(fragment);
        logScopeCreated(scopes.get(key));
    }

    static void onFragmentStopped(Fragment fragment) {
        String key = ScopeKeys.fragmentKey(fragment);
        logScopeStopped(scopes.get(key));
    }

    static void onFragmentDestroyed(Fragment fragment) {
        String key = ScopeKeys.fragmentKey(fragment);
        release(key, scopes.get(key), fragment);
        ScopeKeys.unregisterFragment(fragment);
    }

    /**
     * Runs even when no scope exists for the key, so the host is always unregistered from the
     * event bus.
     */
    private static void release(String s, PathSource scope, Object forObject) {
        Objects.toString(scope);
        scopes.remove(s);
        if (scope != null) {
            ScopeManager.release(scope);
        }
        EventBus.unregister(forObject);
    }

    /**
     * Only creation, stop and destruction are forwarded; the other callbacks do nothing.
     */
    static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        private ActivityLifecycleListener() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ScopeRegistry.onHostCreated(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ScopeRegistry.onHostDestroyed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ScopeRegistry.onHostStopped(activity);
        }
    }

    /**
     * Forwards view creation, stop and destruction of fragments to the registry.
     */
    static class FragmentLifecycleListener extends FragmentManager.FragmentLifecycleCallbacks {
        private FragmentLifecycleListener() {
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fragmentManager, Fragment fragment) {
            ScopeRegistry.onFragmentDestroyed(fragment);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View view, Bundle bundle) {
            ScopeRegistry.onFragmentViewCreated(fragment);
        }

        @Override
        public void onFragmentStopped(FragmentManager fragmentManager, Fragment fragment) {
            ScopeRegistry.onFragmentStopped(fragment);
        }
    }
}
