/*
 * Hosts a bottom tab bar and swaps one fragment per tab into the main content area. Subclasses
 * supply the layout, the tab items, and a tag and a fragment factory for each tab id. onCreate
 * sets the layout before building a TabController, because the controller's setup looks up the tab
 * view in that layout. The controller tracks the visible fragment and, on a tab click or
 * selectTab, detaches it and attaches or adds the requested one. The bar's state is saved to and
 * restored from the instance-state Bundle.
 */
package com.pelvivio.aps.runner.ui.view.main;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import app.ui2.TitledFragment;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.bottomTabs.BottomTabLayout;
import com.pelvivio.aps.tenk.R;

public abstract class AbsTabLayoutActivity extends RunnerCompatBaseActivity {
    /**
     * Created in onCreate; selectTab, clearTabs and getCurrentTabId must not be called before
     * then.
     */
    protected AbsTabLayoutActivity.TabController tabController;

    protected abstract BottomTabLayout.TabInfo[] getTabItems();

    protected abstract int getLayoutResId();

    protected int getCurrentTabId() {
        return tabController.getCurrentTab();
    }

    protected abstract TitledFragment createTabFragment(int id);

    protected abstract String getTabTag(int id);

    public void selectTab(int id) {
        AbsTabLayoutActivity.TabController.selectTabStatic(tabController, id);
    }

    protected void clearTabs() {
        AbsTabLayoutActivity.TabController.clearTabsStatic(tabController);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        tabController = TabController.create(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TabController.saveInstanceState(tabController, outState);
    }

    protected static class TabController {
        private BottomTabLayout tabLayout;
        private TitledFragment currentFragment;
        private AbsTabLayoutActivity activity;

        static void saveInstanceState(TabController controller, Bundle outState) {
            controller.saveState(outState);
        }

        static void selectTabStatic(TabController controller, int tabId) {
            controller.onTabSelected(tabId);
        }

        static void clearTabsStatic(TabController controller) {
            controller.reset();
        }

        private TabController(AbsTabLayoutActivity activity) {
            this.activity = activity;
        }

        private void setup(Bundle savedInstanceState) {
            tabLayout = (BottomTabLayout) activity.findViewById(R.id.bottom_tab_layout);
            // Saved tab state is restored before the items are set; on a first launch
            // savedInstanceState is null.
            tabLayout.restoreState(savedInstanceState);
            tabLayout.setItems(activity.getTabItems());
            // A click goes straight to showTab, whereas selectTab first moves the bar's selection
            // through onTabSelected.
            tabLayout.setTabItemClickListener(this::onTabClicked);
        }

        protected static TabController create(AbsTabLayoutActivity activity, Bundle savedInstanceState) {
            TabController controller = new TabController(activity);
            controller.setup(savedInstanceState);
            return controller;
        }

        private void saveState(Bundle outState) {
            tabLayout.saveState(outState);
        }

        private void onTabClicked(int tabId) {
            showTab(tabId);
        }

        private void onTabSelected(int tabId) {
            tabLayout.selectTabById(tabId);
            onTabClicked(tabId);
        }

        private void reset() {
            // Only the bar's selection is refreshed; the fragment on screen is left as it is.
            tabLayout.refreshSelection();
        }

        protected int getCurrentTab() {
            return tabLayout.getCurrentTabId();
        }

        public void showTab(int id) {
            String newTag = activity.getTabTag(id);
            // Ids for which the subclass returns a null or empty tag are ignored.
            if (TextUtils.isEmpty(newTag)) {
                return;
            }
            TitledFragment fragment = (TitledFragment)activity.getSupportFragmentManager().findFragmentByTag(newTag);
            // Selecting the tab that is already on screen does nothing.
            if (fragment != null && fragment.isVisible()) {
                return;
            }
            boolean isFragmentCreated = false;
            if (fragment == null) {
                fragment = activity.createTabFragment(id);
                isFragmentCreated = true;
            }
            // createTabFragment may return null for an unknown id, and then nothing changes.
            if (fragment != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The previous fragment is detached, not removed, so the manager keeps it by tag
                // and a later showTab reattaches it instead of creating a new one.
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                    transaction.detach(currentFragment);
                }
                currentFragment = fragment;
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                if (isFragmentCreated) {
                    // The lookup above uses getTabTag, so reuse on later visits depends on
                    // getTitle returning that same tag.
                    transaction.add(R.id.main_content, fragment, fragment.getTitle());
                } else {
                    transaction.attach(fragment);
                }
                transaction.commit();
                // Runs the commit at once, so the fragment is already in the manager when a later
                // lookup by tag runs, for example in MainActivity.refreshWorkout or closeActivity.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }
}
