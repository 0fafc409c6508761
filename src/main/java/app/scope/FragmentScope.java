/*
 * Builds a fragment's scope key and registers the shared fragment lifecycle listener on that
 * fragment's manager, not for nested fragments.
 */
package app.scope;

import androidx.fragment.app.Fragment;

public class FragmentScope extends ScopeKey {
    FragmentScope(Fragment fragment, String pip) {
        super(ScopeKeys.registerFragmentKey(fragment, pip));
        fragment.getFragmentManager().registerFragmentLifecycleCallbacks(ScopeRegistry.fragmentListener, false);
    }
}
