/*
 * Opens another user's profile, waits for the Follow state, the follower count and that user's
 * posts to load, and records the count. Follow, then Unfollow, are chosen from the bottom sheet,
 * and each one must flip the button text and move the count by one.
 */
package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Community;
import testing.Wait;

/** The author's profile: their posts and counts; follow and unfollow through the bottom sheet change the counts. */
@RunWith(RobolectricTestRunner.class)
public class FeedProfileTest {

    @Test
    public void followingAndUnfollowingChangesTheFollowersCount() throws Exception {
        Community.signIn("taylor");
        // The profile is chosen by user id 4 together with a display name for the header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedProfileActivity.class)
                .putExtra("EXTRA_USER_ID", 4L).putExtra("EXTRA_USER_DISPLAY_NAME", "Morgan Stride");
        FeedProfileActivity activity = Robolectric.buildActivity(FeedProfileActivity.class, intent).setup().get();
        TextView followers = activity.findViewById(R.id.textViewFollowers);
        android.view.View button = activity.findViewById(R.id.textViewBtn);
        String follow = activity.getString(R.string.share_status_follow);
        // Once the button reads Follow, the relation has loaded and the count beside it is final.
        Wait.until(() -> follow.equals(Community.text(button).trim()));
        int before = Integer.parseInt(followers.getText().toString());
        Wait.until(() -> Community.text(activity.findViewById(R.id.recycler_view)).contains("Finished the whole plan."));   // the author's posts

        // The button opens the options sheet rather than following at once.
        button.performClick();
        assertTrue(Community.tap(activity.findViewById(R.id.dialog_options), "Follow"));
        String following = activity.getString(R.string.share_status_following);
        // Both the label and the count must change. A count of 5 must become 6.
        Wait.until(() -> following.equals(Community.text(button).trim()) && followers.getText().toString().equals(String.valueOf(before + 1)));

        button.performClick();
        assertTrue(Community.tap(activity.findViewById(R.id.dialog_options), "Unfollow"));
        // Unfollowing restores both the label and the original count.
        Wait.until(() -> follow.equals(Community.text(button).trim()) && followers.getText().toString().equals(String.valueOf(before)));
    }
}
