/*
 * Opens a post's details, then posts a comment and a high five that must show in the refreshed
 * post. The test is registered on the event bus and keeps the text of every comment event, so an
 * empty comment can be shown to send nothing. With the network removed, a comment stays in the
 * box. A second test creates a post through the back end's REST endpoint, opens it from the user's
 * own profile, deletes it, and expects the profile to say there are no posts.
 */
package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Community;
import testing.Wait;

/** A post: its details from the back end, a comment posted (an empty one is not) and a high five given show in its counts; deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {
    /**
     * Messages of the comment events received, in arrival order.
     */
    private final java.util.List<String> commentsSent = new java.util.ArrayList<>();

    public void onEvent(app.events.CommentHighFivePostEvent event) {
        if (event.isComment()) commentsSent.add(event.getMessage());
    }

    @Test
    public void aCommentAndAHighFiveShowOnThePost() throws Exception {
        Community.signIn("taylor");
        // The post is picked by its id, 1003.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("EXTRA_POST_ID", 1003);
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        View details = activity.findViewById(R.id.viewFeed);
        PostDetailsFragment fragment = (PostDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_FeedDetailsFragment");
        // Each poll calls onRefresh, so the wait retries the load instead of relying on a single
        // request.
        Wait.until(() -> {
            fragment.onRefresh();
            return Community.text(details).contains("Week 3 done!");
        });

        EditText input = activity.findViewById(R.id.editTextComment);
        // Registering before any send lets every comment event be collected.
        app.events.EventBusHolder.register(this);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));   // an empty comment is not posted
        // The nanoTime suffix makes the text unique, so comments from earlier runs cannot match.
        String comment = "Nice pace " + System.nanoTime();
        input.setText(comment);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A sent comment clears the box.
        assertEquals("", input.getText().toString());
        activity.findViewById(R.id.imageViewCheerBtn).performClick();

        Wait.until(() -> {
            fragment.onRefresh();
            // (?s) lets . match line breaks. "Likes?" accepts 1 Like or n Likes, followed by a
            // name line that includes the commenter's.
            return Community.text(details).contains(comment) && Community.text(details).matches("(?s).*\\d+ Likes? - [^\n]*Taylor Trail.*");   // the high five's count and name
        });
        assertTrue(Community.text(details).contains(comment));
        Wait.until(() -> commentsSent.contains(comment));
        // Exactly one comment event arrived, so the empty one sent nothing.
        assertEquals(java.util.Collections.singletonList(comment), commentsSent);

        // Null active network info makes the device look offline.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        input.setText("Sent later");   // offline: the comment waits in the box
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Sent later", input.getText().toString());
    }

    @Test
    public void deletingMyOwnPostRemovesIt() throws Exception {
        Community.signIn("casey");
        String message = "To be deleted " + System.nanoTime();
        // The post is created directly through the back end with the signed-in user's bearer
        // token, so the UI only has to list and delete it.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8080/rest/fitness/createPost").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + com.pelvivio.consumer.passport.PassportManager.getCurrentToken().getAccessToken());
        // The message is plain text plus digits with no quotes, so concatenating it still gives
        // valid JSON.
        c.getOutputStream().write(("{\"message\":\"" + message + "\",\"post_type\":\"BADGE\",\"shareWith\":\"PUBLIC\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());

        FeedProfileActivity profile = Robolectric.buildActivity(FeedProfileActivity.class).setup().get();   // my own posts
        androidx.recyclerview.widget.RecyclerView list = profile.findViewById(R.id.recycler_view);
        Wait.until(() -> Community.text(list).contains(message));
        testing.Wait.clickRow(list, message);
        Intent open = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, open).setup().get();
        View actionBar = activity.findViewById(R.id.transparentActionBar);
        // Retries until the delete action appears in the bar and the tap succeeds.
        Wait.until(() -> Community.tap(actionBar, activity.getString(R.string.post_details_delete)));
        // The positive button confirms the delete, after which the details screen finishes.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);

        FeedProfileActivity again = Robolectric.buildActivity(FeedProfileActivity.class).setup().get();
        // The "no posts" string is searched in all texts of the new profile's view tree.
        Wait.until(() -> testing.Wait.texts(again.findViewById(R.id.recycler_view).getRootView()).contains(again.getString(R.string.community_list_no_posts)));
    }
}
