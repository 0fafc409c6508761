/*
 * Runs the community tab: a collapsing header with the signed-in user's summary, a title bar, and
 * a tab strip over a three-page pager of post feeds. onCreate creates the summary presenter and
 * observes the shared login-status model. onViewCreated wires the views, the pager adapter and the
 * app-bar offset listener. onResume and each real login change run refreshLoginState, which
 * reloads the summary only when the session user id differs from the last one seen. As the app bar
 * collapses the title bar fades in and the tab strip moves with it, while notification events and
 * login refreshes count unread notifications and post the result to a main-looper handler that
 * shows or hides the notification marker.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;
import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListFragment;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListSignInFragment;
import com.pelvivio.aps.runner.ui.widget.TabLayout;
import com.pelvivio.aps.tenk.R;
import com.google.android.material.appbar.AppBarLayout;

import events.LoginEvents;
import events.RefreshNotificationsEvent;
import events.UpdateNotificationsEvent;

import app.ui2.Refreshable;
import app.ui2.TitledFragment;

import app.tasks.ActivityHost;
import app.tasks.TaskManager;

import app.database.WorkoutDataStore;

import social.presenter.UserSummaryContract;
import social.presenter.UserSummaryPresenter;
import social.presenter.UserSummaryView;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Objects;

/**
 * Serves as the presenter's view, the header's action listener and login delegate, the feed-access
 * gate for the child post lists, and a task host. Every view field is assigned in onViewCreated,
 * so any method that touches them needs the view to exist.
 */
public class CommunityFragment extends TitledFragment
        implements UserSummaryView, ViewUserSummary.UserActionListener, PostListFragment.FeedAccessListener, Refreshable,
        ActivityHost, ViewCommunityUserHeader.LoginDelegate
{
    private static final String TAG = "e";

    static String getLogTag()
    {
        return TAG;
    }

    private TabLayout tabLayout;
    private View titleBar;
    private View notificationPoint;
    private ViewCommunityUserHeader userHeader;
    private UserSummaryContract presenter3;
    private UserSummaryWithBadges userSummary;
    private ViewPager viewPager;
    /**
     * Starts as a dimension resource in onViewCreated and is replaced by the measured title bar
     * height once layout gives a non-zero value; it feeds the header padding and the tab strip's
     * top margin.
     */
    private int titleBarHeight;
    /**
     * Last clamped app-bar offset applied; an offset equal to it is skipped, so colors and
     * translation are only recomputed when the clamped value changes.
     */
    private int lastOffset = -1;
    /**
     * Last known login state, set in onResume and compared in onLoginStateChanged so the login
     * broadcast and refresh only happen on an actual change.
     */
    private boolean loggedIn;

    /**
     * Both notification events only re-run checkNotifications; nothing is read from the event
     * object.
     */
    public void onEvent(RefreshNotificationsEvent __ignored)
    {
        Objects.toString(__ignored);

        checkNotifications();
    }

    public void onEvent(UpdateNotificationsEvent __ignored)
    {
        Objects.toString(__ignored);

        checkNotifications();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        updateTitleBarAlpha(offset);
    }

    /**
     * AppBarLayout offsets are 0 when expanded and negative while collapsing, so the offset is
     * clamped at minus the header height and alpha runs from 0 to 255. Example: header 300 px,
     * offset -150 gives min -300 and alpha 255 * -150 / -300 = 127; offset -400 clamps to -300 and
     * gives 255. The tab strip only gets an opaque background at the fully collapsed offset. With
     * a zero header height the float division gives NaN, which casts to 0.
     */
    private void updateTitleBarAlpha(int offset)
    {
        int min = userHeader.getLayoutHeight() * -1;
        offset = offset < min ? min : offset;

        if (lastOffset != offset)
        {
            Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            int alpha = (int) (255f * offset / min);
            titleBar.setBackgroundColor(trainer.getActionBarColor(getContext(), alpha));
            tabLayout.setBackgroundColor(trainer.getActionBarColor(getContext(), offset == min ? 255 : 0));
            // Moving the tab strip by the same offset keeps it attached to the header as the
            // header scrolls away.
            tabLayout.setTranslationY(offset);
            lastOffset = offset;
        }
    }

    @Override
    public void setBusy(boolean isBusy)
    {

    }

    /**
     * Requests the user summary from the presenter; the result arrives through showUserSummary or
     * showError.
     */
    private void reloadFeed()
    {
        presenter3.loadUserSummary();
    }

    private void setNotificationPointVisible(boolean visible)
    {
        notificationPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the tab strip just below header plus title bar; refreshLoginState calls it right
     * after setLoggedIn so the margin follows the header's current layout height.
     */
    private void updateTabLayoutMargin()
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        params.topMargin = userHeader.getLayoutHeight() + titleBarHeight;
        tabLayout.setLayoutParams(params);
    }

    /**
     * Reloads the summary only when a different user id appears. Example: currentUserId is -1 and
     * user 42 signs in, so it reloads; the next onResume with 42 does not; after a logout the id
     * returns to -1 with an empty summary, so signing in as 42 again reloads.
     */
    private void refreshLoginState()
    {
        checkNotifications();
        Long userId = UserSession.getCurrentUserId();

        if (userId != null)
        {
            if (userId != currentUserId)
            {
                currentUserId = userId;
                reloadFeed();
            }
        }
        else
        {
            currentUserId = -1;
            this.userSummary = new UserSummaryWithBadges();
        }

        userHeader.setLoggedIn(userId != null);
        updateTabLayoutMargin();
    }

    /**
     * Returns false and opens the login dialog when an attached fragment has no session; with no
     * activity it returns true without checking the session.
     */
    private boolean ensureLoggedIn()
    {
        if (getActivity() != null && !UserSession.isLoggedIn())
        {
            onLoginRequested();
            return false;
        }

        return true;
    }

    private void openCommunityActivity()
    {
        if(!ensureLoggedIn())
            return;

        CommunityContainerActivity.start(getActivity());
    }

    /**
     * Hands the host activity to callers of ActivityHost; null while the fragment is detached.
     */
    @Override
    public Activity getActivity2()
    {
        return getActivity();
    }

    @Override
    public void onShareStatusTapped(MobileUser user)
    {
    }

    @Override
    public void onFollowTapped(MobileUser user)
    {
    }

    /**
     * Child post lists ask this before loading; the answer is true only when the pager's selected
     * page is the index of that feed type in FEED_TYPES. Example: with Friends selected (index 1),
     * FRIENDS gets true and PUBLIC false. A feed type not in the array maps to -1 and never
     * matches.
     */
    @Override
    public boolean canViewFeed(PostListContract.FeedType feedType)
    {
        final int tabIndex = viewPager.getCurrentItem();

        // Figure out which tab/fragment holds this feedType
        PostListContract.FeedType[] feedTypes = FeedPagerAdapter.getFeedTypes();
        int adjacentTabIndex = -1;

        for(int i = 0; i < feedTypes.length; ++i)
        {
            if(feedTypes[i] == feedType)
            {
                adjacentTabIndex = i;
                break;
            }
        }

        // Only allow the request if the corresponding tab is currently selected
        return tabIndex == adjacentTabIndex;
    }

    @Override
    public void onLoginRequested()
    {
        // The dialog goes through the parent fragment manager into the activity's content
        // container.
        LoginPassportDialog.show(getParentFragmentManager(), android.R.id.content);
    }

    /**
     * Supplies the three feed pages, keeps its own references to them, and as page-change listener
     * resets their scroll on selection. Index i means the same feed in FEED_TYPES, titles and
     * fragments, so the three arrays must keep the same order and length; getCount comes from the
     * fragments array.
     */
    private static class FeedPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
    {
        private static PostListContract.FeedType[] FEED_TYPES = {
                PostListContract.FeedType.ARTICLES,
                PostListContract.FeedType.FRIENDS,
                PostListContract.FeedType.PUBLIC,
        };

        static PostListContract.FeedType[] getFeedTypes()
        {
            return FEED_TYPES;
        }

        private String[] titles = {
                "Articles",
                "Friends",
                "Public",
        };

        /**
         * Filled lazily by getItem and by instantiateItem; an entry stays null until the pager
         * first creates or restores that page.
         */
        private PostListFragment[] fragments = new PostListFragment[FEED_TYPES.length];

        /**
         * Pixel height of the community tab strip, passed in the config of each plain post-list
         * page.
         */
        private int tabHeight = 0;
        private final PostListFragment.FeedAccessListener listener;

        FeedPagerAdapter(FragmentManager fm, PostListFragment.FeedAccessListener listener)
        {
            super(fm);
            tabHeight = RunnerAndroidApplication.getInstance().getResources().getDimensionPixelSize(com.pelvivio.aps.tenk.R.dimen.community_tab_height);
            this.listener = listener;
        }

        @Override
        public int getCount()
        {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param selectedIndex Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int selectedIndex)
        {
            getLogTag();

            // Every page goes back to the top; only the selected one loads when it is empty.
            // Pages not created yet are skipped.
            for(int i = 0; i < fragments.length; ++i)
            {
                final PostListFragment postListFragment = fragments[i];

                if(postListFragment != null)
                {
                    postListFragment.scrollToTop(i == selectedIndex);
                }
            }
        }

        /**
         * Each position is created once and cached; the host listener is set again on every call.
         */
        @Override
        public Fragment getItem(final int position)
        {

            if (fragments[position] == null)
            {
                // Position 1 is FRIENDS in FEED_TYPES, so that feed gets the sign-in variant;
                // reordering FEED_TYPES would hand the sign-in variant to another feed.
                if (position == 1)
                    fragments[position] = PostListSignInFragment.newInstance(FEED_TYPES[position]);
                else
                    fragments[position] = PostListFragment.newInstance(FEED_TYPES[position], new PostListFragment.Config(tabHeight));
            }

            PostListFragment fragment = fragments[position];
            fragment.setHost(listener);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Restored pages bypass getItem, so they are cached and hosted here as well.
            PostListFragment fragment = (PostListFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            fragment.setHost(listener);

            return fragment;
        }
    }

    /**
     * Stores the summary so onActivityCreated can rebind it, then binds it to the header with this
     * fragment handling its user actions.
     */
    @Override
    public void showUserSummary(UserSummaryWithBadges userSummary)
    {
        this.userSummary = userSummary;
        userHeader.bindSummary(userSummary, this);
    }

    @Override
    public void showError(Throwable error)
    {
        // The header is not rebound here; the empty summary is what onActivityCreated binds next
        // time.
        this.userSummary = new UserSummaryWithBadges();
    }

    @Override
    public String getTitle()
    {
        return "Community";
    }

    /**
     * Returns true only when a task keyed by the host activity's class name is running, and in
     * that case first starts the education dialog task with this fragment as host.
     */
    @Override
    public boolean isOptional()
    {
        if(TaskManager.isRunning(getKey()))
        {
            TaskManager.start(com.pelvivio.aps.tenk.R.id.dialog_education, this);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A cached summary is kept only if it belongs to the current user or has id 0, so a
        // summary from a previous account is not shown after the view is rebuilt.
        // onActivityCreated runs after onViewCreated, so userHeader is already set.
        if (userSummary == null || !isCurrentUser(userSummary.getSummaryId()))
            this.userSummary = new UserSummaryWithBadges();

        userHeader.bindSummary(userSummary, this);
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter lives as long as the fragment instance; it is attached in onViewCreated
        // and destroyed in onDestroyView.
        presenter3 = new UserSummaryPresenter();

        LoginStatusViewModel model = new ViewModelProvider(requireActivity()).get(LoginStatusViewModel.class);
        // The observer follows the fragment's lifecycle rather than the view's. A null status
        // would throw when onLoginStateChanged unboxes it for the comparison.
        model.getStatusResults().observe(this, s -> onLoginStateChanged((Boolean)s));
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(com.pelvivio.aps.tenk.R.layout.fragment_tab_community, container, false);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Releases the presenter before the view is torn down.
        presenter3.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Syncing loggedIn from the session first means a later observer value equal to it is not
        // treated as a change.
        loggedIn = UserSession.isLoggedIn();
        refreshLoginState();
    }

    /**
     * Id 0 always counts as current; otherwise the id must equal the signed-in user's. Example:
     * with session 42, 42 and 0 give true and 7 gives false; with no session any non-zero id gives
     * false.
     */
    private boolean isCurrentUser(long userId)
    {
        Long currentUser = UserSession.getCurrentUserId();

        return userId == 0 || (currentUser != null && currentUser == userId);
    }

    /**
     * -1 means no user summary loaded; refreshLoginState compares it with the session id to decide
     * whether to reload.
     */
    protected long currentUserId = -1;

    /**
     * Applies notification visibility on the main thread whatever thread checkNotifications runs
     * on; a message without the "show" flag hides the marker.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            boolean showNotification = message.getData().getBoolean("show", false);
            setNotificationPointVisible(showNotification);
            super.handleMessage(message);
        }
    };

    /**
     * Ignores repeats of the stored state; on a change it broadcasts the new state and then
     * refreshes header, notifications and summary.
     */
    private void onLoginStateChanged(Boolean loggedIn)
    {
        if (loggedIn != this.loggedIn)
        {
            this.loggedIn = loggedIn;
            LoginEvents.notifyLoginChanged(loggedIn);
            refreshLoginState();
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        presenter3.attachView(this);
        titleBarHeight = getResources().getDimensionPixelSize(com.pelvivio.aps.tenk.R.dimen.community_title_bar_height);
        titleBar = view.findViewById(com.pelvivio.aps.tenk.R.id.layout_title_bar);
        // Alpha 0 makes the title bar start transparent, matching the expanded app bar.
        titleBar.setBackgroundColor(RunnerAndroidApplication.getInstance().getTrainer().getActionBarColor(getContext(), 0));

        viewPager = (ViewPager) view.findViewById(com.pelvivio.aps.tenk.R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(com.pelvivio.aps.tenk.R.id.tab_layout);
        userHeader = (ViewCommunityUserHeader) view.findViewById(com.pelvivio.aps.tenk.R.id.view_community_user_header);
        userHeader.setLoginDelegate(this);

        titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Waits until the title bar has been laid out with a non-zero height
            @Override
            public void onGlobalLayout()
            {
                final int height = titleBar.getHeight();

                if(height > 0)
                {
                    titleBarHeight = height;

                    // Pushes the header content below the title bar and sets the tab strip's top
                    // margin to title bar plus header height; the listener removes itself after
                    // the first non-zero height, so this runs once per view.
                    userHeader.setPadding(0, titleBarHeight, 0, 0);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)tabLayout.getLayoutParams();
                    marginLayoutParams.setMargins(0, height + userHeader.getHeight(), 0, 0);

                    titleBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        notificationPoint = view.findViewById(com.pelvivio.aps.tenk.R.id.view_notification_point);
        notificationPoint.setVisibility(View.GONE);

        View notificationIcon = view.findViewById(com.pelvivio.aps.tenk.R.id.image_view_notification);
        notificationIcon.setOnClickListener(this::onNotificationClick);

        // Pages live in the child fragment manager, so they belong to this fragment; the same
        // adapter is registered as page-change listener so onPageSelected can reset the scroll of
        // each page.
        FeedPagerAdapter adapter = new FeedPagerAdapter(getChildFragmentManager(), this);
        userHeader.setLoggedIn(UserSession.isLoggedIn());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);

        tabLayout.setupWithViewPager(viewPager);

        AppBarLayout appBarLayout = view.findViewById(com.pelvivio.aps.tenk.R.id.app_bar_layout);
        // Each collapse offset reaches updateTitleBarAlpha.
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
    }

    private void onNotificationClick(View view)
    {
        openCommunityActivity();
    }

    @Override
    public String getKey()
    {
        // The key is the host activity's class name; requireActivity throws when detached, so
        // isOptional needs an attached fragment.
        return requireActivity().getClass().getName();
    }

    @Override
    public void refresh()
    {
        reloadFeed();
    }

    /**
     * With no session nothing is posted and the marker keeps its current state; otherwise the
     * unread count for the user id, passed as a string, becomes show = count > 0 for the handler.
     */
    public void checkNotifications()
    {
        // Update notification icon
        Long currentUserId = UserSession.getCurrentUserId();
        if (currentUserId != null)
        {
            boolean notifications = WorkoutDataStore.countUnreadNotifications(String.valueOf(currentUserId)) > 0;
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("show", notifications);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }
}
