/*
 * Hosts the Community tab through the testing.Community helpers and polls with Wait.until, since
 * feeds load asynchronously from the test back end. Each feed is a PostListFragment child of the
 * tab's pager. The feed and noPosts helpers find a feed by its FeedType among the child fragments,
 * and return null until that page exists. Tests switch pages through the pager and then wait on
 * that feed's rows.
 */
package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListFragment;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Community;
import testing.Wait;
import testing.Backend;

/** The Community tab from the start: the Articles feed lists the back end's posts, a high five shows in a post's count, my header shows my picture and its followers open my connections; the Friends feed says "No posts yet" only when empty; signed out, the feeds that need no sign-in still list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {

    @Test
    public void signedInTheFeedsListTheBackEndsPosts() throws Exception {
        Community.signIn("runner");
        CommunityFragment tab = Community.host(new CommunityFragment());
        Wait.until(() -> tab.getView() != null && Community.list(tab.getView()) != null
                && Community.count(Community.list(tab.getView())) > 0);
        RecyclerView list = Community.list(tab.getView());
        assertTrue(Community.count(list) >= 1);

        // Creating and binding the holder for position 0 by hand gives a row whose button can be
        // clicked without a layout pass.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);   // a high five on the first post
        list.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.imageViewCheerBtn).performClick();
        // A single high five shows as "1 Like - " with the singular word, followed by the liker's
        // name. The \s* allows trailing whitespace.
        Wait.until(() -> testing.Wait.rows(list).stream().anyMatch(t -> t.matches("1 Like - Riley Runner\\s*")));

        android.view.View followers = tab.getView().findViewById(R.id.layout_follower);   // my own header: counts open my connections, no "Follow"
        // A click listener on the followers count appears only once the header data has loaded.
        Wait.until(followers::hasOnClickListeners);
        assertFalse(tab.getView().findViewById(R.id.textViewBtn).isShown());
        String avatar = ((com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView) tab.getView().findViewById(R.id.imageViewAvatar)).getUrl();
        assertTrue(avatar, avatar != null && avatar.endsWith("/static/avatar.png"));   // my picture in the header
        followers.performClick();
        // The connections screen must be opened with EXTRA_START_PAGE 103. Because the default is
        // 0, a missing extra fails.
        assertEquals(103, org.robolectric.Shadows.shadowOf(tab.requireActivity()).getNextStartedActivity().getIntExtra("EXTRA_START_PAGE", 0));
    }

    @Test
    public void signedOutTheArticlesAndPublicFeedsStillList() throws Exception {
        // The badge repository is reset first, the same reset DistanceBadgeTest says
        // SplashActivity does at the app's start.
        new app.badge.BadgeRepositoryProxy().reset();
        testing.Backend.start();
        aps.runner.user.UserSession.logout();   // nobody signed in
        // Both the session and the token must be absent for this to count as signed out.
        assertFalse(aps.runner.user.UserSession.isLoggedIn() || com.pelvivio.consumer.passport.PassportManager.getCurrentToken() != null);
        CommunityFragment tab = Community.host(new CommunityFragment());
        Wait.until(() -> Community.count(feed(tab, PostListContract.FeedType.ARTICLES)) > 0);

        ((androidx.viewpager.widget.ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(2);   // the Public tab
        Wait.until(() -> feed(tab, PostListContract.FeedType.PUBLIC) != null
                && testing.Wait.rows(feed(tab, PostListContract.FeedType.PUBLIC)).contains("Week 3 done!"));
        // A post shared with friends only must not reach the public feed.
        assertFalse(testing.Wait.rows(feed(tab, PostListContract.FeedType.PUBLIC)).contains("Earned my first 5K badge"));   // a friends-only post
    }

    @Test
    public void signedInTheFriendsFeedSaysNoPostsOnlyWhenItIsEmpty() throws Exception {
        Community.signIn("taylor");   // follows nobody yet
        CommunityFragment empty = Community.host(new CommunityFragment());
        ((androidx.viewpager.widget.ViewPager) empty.getView().findViewById(R.id.view_pager)).setCurrentItem(1);   // the Friends tab
        // feed is checked for null first because the Friends page exists only after the pager has
        // built it.
        Wait.until(() -> feed(empty, PostListContract.FeedType.FRIENDS) != null && noPosts(empty).isShown());

        Community.signIn("runner");   // follows Jordan
        // A fresh tab is built so the second user's feed does not reuse the first one's fragments.
        CommunityFragment full = Community.host(new CommunityFragment());
        ((androidx.viewpager.widget.ViewPager) full.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        Wait.until(() -> feed(full, PostListContract.FeedType.FRIENDS) != null
                && testing.Wait.rows(feed(full, PostListContract.FeedType.FRIENDS)).contains("Earned my first 5K badge"));
        assertFalse(noPosts(full).isShown());
    }

    /**
     * Returns the "No posts" view of the first Friends feed among the tab's child fragments, or
     * null if there is none.
     */
    private static android.view.View noPosts(CommunityFragment tab) {
        for (androidx.fragment.app.Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof PostListFragment && ((PostListFragment) f).getFeedType() == PostListContract.FeedType.FRIENDS) return f.getView().findViewById(R.id.text_view_no_posts);
        return null;
    }

    /**
     * Returns the list of the first child feed of that type whose view exists, or null. Waits use
     * the null result to retry until the page is built.
     */
    private static RecyclerView feed(CommunityFragment tab, PostListContract.FeedType type) {
        for (androidx.fragment.app.Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof PostListFragment && ((PostListFragment) f).getFeedType() == type && f.getView() != null) return Community.list(f.getView());
        return null;
    }
}
