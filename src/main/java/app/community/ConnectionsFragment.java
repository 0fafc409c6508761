/*
 * Hosts a two-tab pager of user lists, titled Following and Followers, and an action-bar button
 * that opens the find-friends screen. The starting tab comes from a boolean argument set by
 * newInstance and read in onCreate, which onViewCreated then uses to select page 0 or 1. onResume
 * closes the whole activity when no passport token is present, and otherwise restyles the shared
 * action bar found in the activity layout. The pages are created lazily by a private pager adapter
 * that works on the child fragment manager.
 */
package app.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.TabLayout;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import app.ui2.BaseFragment;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Shows the user's connections in Following and Followers tabs.
 */
public class ConnectionsFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Defaults to true, so with no arguments, or with a bundle lacking the key, the Following tab
     * (page 0) opens.
     */
    private boolean showFollowing = true;
    private TabLayout tabLayout;

    private void openFindFriends() {
        // Replaces the activity's root content view with the find-friends screen and records it on
        // the back stack under the same tag, so Back returns to this fragment.
        FragmentManager fragmentManager = getFragmentManager();
        FindFriendsFragment ConnectFriendsFragment = FindFriendsFragment.newInstance();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(android.R.id.content, ConnectFriendsFragment, "fragment_ConnectFriendsFragment");
        beginTransaction.addToBackStack("fragment_ConnectFriendsFragment");
        beginTransaction.commit();
    }

    private void onAddClicked(View view) {
        openFindFriends();
    }

    public static ConnectionsFragment newInstance(boolean showFollowing) {
        ConnectionsFragment connectionsFragment = new ConnectionsFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments bundle rather than only in a field, so the choice is restored
        // when the framework recreates the fragment; onCreate reads it back.
        bundle.putBoolean("ARGS_SHOW_FOLLOWING", showFollowing);
        connectionsFragment.setArguments(bundle);
        return connectionsFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // The current field value is the fallback, so a bundle without the key keeps true.
            this.showFollowing = getArguments().getBoolean("ARGS_SHOW_FOLLOWING", this.showFollowing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_connections2, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login token the activity is finished and the action bar is left untouched.
        if (PassportManager.getCurrentToken() == null) {
            requireActivity().finish();
            return;
        }
        // The action bar belongs to the host activity, not this fragment's layout, so it may be
        // absent. FindFriendsViews rewrites the same bar while the find-friends screen is shown,
        // so these settings are reapplied on every resume.
        TransparentActionBar transparentActionBar = requireActivity().findViewById(R.id.transparentActionBar);
        if (transparentActionBar != null) {
            transparentActionBar.setTrainer(RunnerAndroidApplication.getInstance().getTrainer());
            transparentActionBar.setCenterText(R.string.connections_label);
            transparentActionBar.resetToDefault();
            transparentActionBar.setRightIcon(R.drawable.ic_social_add_people, view -> onAddClicked(view));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Pages are added to the child fragment manager, so they are tied to this fragment rather
        // than to the activity.
        ConnectionsPagerAdapter connectionsPagerAdapter = new ConnectionsPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(connectionsPagerAdapter);
        // Tabs take their labels from getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Example: newInstance(false) leaves showFollowing false and opens page 1;
        // newInstance(true) opens page 0.
        this.viewPager.setCurrentItem(!this.showFollowing ? 1 : 0);
    }

    /**
     * Fixed two-page adapter whose page count comes from the array length.
     */
    private static class ConnectionsPagerAdapter extends FragmentPagerAdapter {
        private UserListFragment[] fragments = new UserListFragment[2];
        private String[] titles = {"Following", "Followers"};

        ConnectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return this.fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Only positions 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
            return this.titles[i];
        }

        @Override
        public Fragment getItem(int objectValue) {
            // Each slot is filled once and reused by later calls on this adapter; a new adapter
            // with empty slots is built every time onViewCreated runs.
            if (this.fragments[objectValue] == null) {
                if (objectValue == 1) {
                    this.fragments[objectValue] = UserListFragment.newFollowFragment();
                } else {
                    this.fragments[objectValue] = UserListFragment.newBlockedFragment();
                }
            }
            return this.fragments[objectValue];
        }
    }
}
