/*
 * Shares a badge from its congratulation screen to the community with the Friends audience, then
 * reads both feeds of the Community tab. The post screen's audience is chosen on
 * ShareOptionActivity, whose result is handed back with receiveResult as the system would. The
 * feeds load asynchronously, so every check polls with Wait.until. page finds a feed's
 * RecyclerView among the tab's child fragments by feed type, and image searches a row for a loaded
 * picture.
 */
package com.pelvivio.aps.runner.ui.view.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.badge.BadgeResources;

import com.facebook.internal.FacebookInitProvider;
import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.runner.ui.view.badge.BadgeCongratulationActivity;
import com.pelvivio.aps.runner.ui.view.community.CommunityFragment;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListFragment;
import com.pelvivio.aps.runner.ui.widget.NetworkLoadingImageLayout;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testing.Community;
import testing.Wait;

/** A badge shared to the community from its congratulation screen, with the Friends option: it shows in the Friends feed, not in Public. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")   // a phone's screen: the feed shows below the Community tab's header
public class CommunityPostTest {

    @Test
    public void aPostedBadgeImageShowsInTheFeed() throws Exception {
        // Starts the Facebook SDK the share screens use, since Robolectric starts no content
        // providers on its own.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Posting to the community needs a signed-in user.
        Community.signIn("casey");
        // The first badge the app defines, passed to the screen as a Parcelable extra.
        Badge badge = new Badge(new BadgeResources().getBadgeResources().get(0));
        Intent congrats = new Intent(RuntimeEnvironment.getApplication(), BadgeCongratulationActivity.class).putExtra("EXTRA_BADGE", (android.os.Parcelable) badge);
        BadgeCongratulationActivity screen = Robolectric.buildActivity(BadgeCongratulationActivity.class, congrats).setup().get();
        screen.findViewById(R.id.text_view_share).performClick();
        // Share, then its community item, opens the post screen; the next started activity is
        // taken as that screen.
        screen.findViewById(R.id.layout_item_community).performClick();

        CommunityPostActivity post = Robolectric.buildActivity(CommunityPostActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.edit_text_message)).setText("My first badge");
        post.findViewById(R.id.layout_share_with).performClick();
        // The audience picker is started for a result and answered below.
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        ShareOptionActivity options = Robolectric.buildActivity(ShareOptionActivity.class, pick.intent).setup().get();
        assertTrue(Community.tap(options.findViewById(R.id.linear_layout_options), "Friends"));
        options.findViewById(R.id.text_view_right).performClick();
        // The picker's own result code and data go back to the post screen, carrying the Friends
        // choice.
        shadowOf(post).receiveResult(pick.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // Posting finishes the screen only once the post has gone through, hence the wait.
        post.findViewById(R.id.text_view_right).performClick();
        Wait.until(post::isFinishing);

        CommunityFragment tab = Community.host(new CommunityFragment());
        ((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(1);   // Friends
        // Passes only when the Friends page has been created and one of its rows holds the
        // message.
        Wait.until(() -> friends(tab) != null && Wait.rows(friends(tab)).contains("My first badge"));
        // the newest row on screen, the post, loads the posted image from the back end
        Wait.until(() -> friends(tab).getChildCount() > 0 && Wait.texts(friends(tab).getChildAt(0)).contains("My first badge")
                && image(friends(tab).getChildAt(0)) != null);

        // shared with friends only: the Public feed leaves it out
        ((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        // The Public feed must show at least one row before the absence check, so a feed that has
        // not loaded yet cannot pass.
        Wait.until(() -> page(tab, PostListContract.FeedType.PUBLIC) != null && Community.count(page(tab, PostListContract.FeedType.PUBLIC)) > 0);
        assertFalse(Wait.rows(page(tab, PostListContract.FeedType.PUBLIC)).contains("My first badge"));
    }

    private static RecyclerView friends(CommunityFragment tab) {
        return page(tab, PostListContract.FeedType.FRIENDS);
    }

    private static RecyclerView page(CommunityFragment tab, PostListContract.FeedType type) {
        // Returns null while that feed's fragment is not created or has no view yet; callers keep
        // waiting on that.
        for (Fragment page : tab.getChildFragmentManager().getFragments())
            if (page instanceof PostListFragment && ((PostListFragment) page).getFeedType() == type && page.getView() != null)
                return Community.list(page.getView());
        return null;
    }

    private static android.graphics.Bitmap image(android.view.View v) {
        // Depth-first; returns the first bitmap found, or null while no image layout in the row
        // has loaded one.
        if (v instanceof NetworkLoadingImageLayout) return ((NetworkLoadingImageLayout) v).getBitmap();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.graphics.Bitmap b = image(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }
}
