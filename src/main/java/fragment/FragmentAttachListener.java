/*
 * Callback taking a FragmentManager and the Fragment reported as attached to it.
 */
package fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAttachListener {

    void onFragmentAttached(FragmentManager manager, Fragment fragment);
}
