/*
 * Hosts the All and Favorites event lists as two tabs in a pager, under a header that collapses
 * through an AppBarLayout while the title bar and tabs fade in color. Moving to Favorites needs a
 * passport token; without one, the login dialog opens and the switch is refused. Login changes
 * arrive from the activity's LoginStatusViewModel, and a new login jumps to Favorites and
 * refreshes it. showAllTab records the chosen tab: onPause sets it and onResume applies it.
 * Activity results are forwarded to both pages, since the filter screen is started from this
 * fragment.
 */
package app.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import app.events.LoginStatusChangedEvent;
import app.ui.UiUtils;
import app.ui2.TitledFragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.event.EventSearchActivity;
import com.pelvivio.aps.runner.ui.widget.MainBackgroundView;
import com.pelvivio.aps.runner.ui.widget.SwipeControlViewPager;
import com.pelvivio.aps.runner.ui.widget.TabLayout;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.aps.tenk.R;
import com.google.android.material.appbar.AppBarLayout;

import androidx.fragment.app.FragmentPagerAdapter;

public class EventsTabFragment extends TitledFragment {

    /**
     * True selects All, false selects Favorites, the next time selectTab runs.
     */
    private boolean showAllTab = true;
    private boolean isLoggedIn;
    private TabLayout tabLayout;
    private SwipeControlViewPager viewPager;
    private View titleView;
    private View headerContainer;
    private View titleBar;
    /**
     * Measured once by the global layout listener in onViewCreated; it is the furthest the header
     * can scroll.
     */
    private int headerHeight;
    /**
     * Starts at -1 so the first offset, usually 0, is always applied.
     */
    private int lastOffset = -1;
    private TabPagerAdapter pagerAdapter;

    @Override
    public String getTitle() {
        return "Events";
    }

    // Fades the title bar and tab colors as the header scrolls out of view.
    private void applyScrollOffset(int offset) {
        // The offset is clamped to -headerHeight, and alpha is 255 * offset / minOffset. With a
        // header of 200, offset -100 gives 127, offset 0 gives 0, and -300 clamps to -200, giving
        // 255. Before the header is measured, minOffset is 0: the float division yields NaN and
        // the cast gives 0.
        int minOffset = headerHeight * -1;
        if (offset < minOffset) {
            offset = minOffset;
        }
        if (lastOffset != offset) {
            Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            int color = trainer.getActionBarColor(getContext(), (int) (255.0F * offset / minOffset));
            titleBar.setBackgroundColor(color);
            tabLayout.setBackgroundColor(color);
            // The tab strip moves up with the header by the same offset.
            tabLayout.setTranslationY(offset);
            lastOffset = offset;
        }
    }

    /**
     * The refresh flag matters only for Favorites, which reloads its list when asked.
     */
    private void selectTab(boolean refresh) {
        if (viewPager != null) {
            if (showAllTab) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
                if (refresh && pagerAdapter != null) {
                    pagerAdapter.reloadFavorites();
                }
            }
        }
    }

    private void openSearch() {
        final Intent intent = new Intent(getActivity(), EventSearchActivity.class);
        startActivity(intent);
    }

    private void openFilters() {
        EventListFragment.openFilters(this);
    }

    private void requestLogin() {
        // The Favorites switch was refused, so All stays the tab to show.
        showAllTab = true;
        LoginPassportDialog.show(getParentFragmentManager(), android.R.id.content);
    }

    private void onFilterClicked(View view) {
        openFilters();
    }

    private void onSearchClicked(View view) {
        openSearch();
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        applyScrollOffset(offset);
    }

    private boolean onTabSwitch(int pos) {
        final Token token = PassportManager.getCurrentToken();
        // Position 1 without a token opens the login dialog and returns false; every other case
        // returns true.
        if (1 == pos && token == null) {
            requestLogin();
            return false;
        }
        return true;
    }

    private void onLoginStateChanged(Boolean isLogged) {
        // Only a real change of state passes: the status is posted and, on login, Favorites is
        // selected and refreshed. A logout does not switch tabs here.
        if (isLogged != isLoggedIn) {
            isLoggedIn = isLogged;
            LoginStatusChangedEvent.post(isLogged);
            if (isLogged) {
                showAllTab = false;
                selectTab(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // openFilters starts FilterActivity from this fragment, so its result arrives here and
        // must reach the pages. EventListFragment acts only on request code 10.
        if (pagerAdapter != null) {
            pagerAdapter.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        showAllTab = true;
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        LoginStatusViewModel model = new ViewModelProvider(requireActivity())
                .get(LoginStatusViewModel.class);
        // Observing with this fragment as owner ties the updates to its lifecycle.
        model.getStatusResults().observe(this, this::onLoginStateChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instance) {
        return inflater.inflate(R.layout.fragment_tab_events, parent, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the visible tab so onResume can restore it.
        showAllTab = viewPager.getCurrentItem() == 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes isLoggedIn so later status updates are compared with the current session.
        // Favorites without a token falls back to All.
        isLoggedIn = UserSession.isLoggedIn();
        final Token token = PassportManager.getCurrentToken();
        if (!showAllTab && token == null) {
            showAllTab = true;
        }
        selectTab(false);
    }

    @Override
    public void onViewCreated(View view, Bundle instance) {
        super.onViewCreated(view, instance);
        Trainer mainTrainer = RunnerAndroidApplication.getInstance().getTrainer();

        titleBar = view.findViewById(R.id.layout_title_bar);
        titleBar.setBackgroundColor(mainTrainer.getActionBarColor(getContext(), 0));

        titleView = view.findViewById(R.id.tv_title);
        headerContainer = view.findViewById(R.id.header_container);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        ViewTreeObserver treeObserver = titleBar.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before the title bar has a height are skipped. On the first pass
                // with a height, the header height is taken before the title bar's padding is
                // added. The tab strip's top margin becomes title bar plus header, and the
                // listener removes itself.
                final int titleBarHeight = titleBar.getHeight();
                if (titleBarHeight > 0) {
                    headerHeight = headerContainer.getHeight();
                    headerContainer.setPadding(0, titleBarHeight, 0, 0);
                    final ViewGroup.MarginLayoutParams lps =
                            (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
                    lps.setMargins(0, titleBarHeight + headerContainer.getHeight(), 0, 0);
                    titleBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        MainBackgroundView backgroundView = view.findViewById(R.id.view_main_background);
        backgroundView.applyBackground(mainTrainer.getId(), R.drawable.bg_events);

        viewPager.setAdapter(pagerAdapter);
        // With paging disabled, the tab strip and its switch listener are what change pages, so
        // the login check in onTabSwitch applies.
        viewPager.setPagingEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabSwitchListener(this::onTabSwitch);

        // Tint the second character of the title.
        TextView tvTitle = view.findViewById(R.id.tv_5k_event_title);
        Spannable spannedString = new SpannableString(getString(R.string.tab_events));
        int color = UiUtils.getHighlightColor(getContext());
        spannedString.setSpan(new ForegroundColorSpan(color), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(spannedString);

        view.findViewById(R.id.image_view_search)
                .setOnClickListener(this::onSearchClicked);

        view.findViewById(R.id.image_view_filter)
                .setOnClickListener(this::onFilterClicked);

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Caches both page fragments so results and refreshes can reach them. Index 0 is All and
         * index 1 is Favorites.
         */
        private Fragment[] pages;
        private int selectedIndex = 0;

        TabPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
            pages = new Fragment[2];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 is titled Favorites.
            return position == 0 ? "All" : "Favorites";
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page is built on first request and then reused.
            if (pages[position] == null) {
                if (position == 0) {
                    pages[position] = new AllEventsFragment();
                } else {
                    pages[position] = new FavoriteEventsFragment();
                }
            }
            return pages[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The FragmentManager may return a fragment it already holds instead of one from
            // getItem. Storing it keeps the cache pointing at the attached fragment.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages[position] = fragment;
            return fragment;
        }

        void forwardActivityResult(int requestCode, int resultCode, Intent data) {
            // Either page may still be null if the pager has not created it.
            if (pages[0] != null) {
                pages[0].onActivityResult(requestCode, resultCode, data);
            }
            if (pages[1] != null) {
                pages[1].onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Does nothing until the Favorites page has been created. The cast holds because index 1
         * only ever holds a FavoriteEventsFragment.
         */
        void reloadFavorites() {
            if (pages != null) {
                final Fragment fragment = pages[1];
                if (fragment != null) {
                    ((FavoriteEventsFragment) fragment).onRefresh();
                }
            }
        }

    }
}
