/*
 * Builds the news bell state across two sign-ins. The first user gives a high five through the
 * dispatcher, confirmed by a bus event that this test receives, and then follows the second user.
 * Signed in as the second user, the test delivers a push to the messaging service, waits for the
 * dot, opens the news list and expects both rows there with nothing left unread. A fresh
 * notification check must then hide the dot.
 */
package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.database.WorkoutDataStore;
import app.events.CommentHighFivePostEvent;
import app.events.EventBusHolder;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.service.MessagingService;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Community;
import testing.Wait;

/** The bell: a high five on the user's post lights the dot, the news lists it and a new follower, and the dot clears once read. */
@RunWith(RobolectricTestRunner.class)
public class NewsBellTest {
    /**
     * Set by onEvent once the dispatcher reports the high five's outcome, and polled by the wait.
     */
    private CommentHighFivePostEvent done;

    /**
     * The event bus calls this after register(this) when a CommentHighFivePostEvent is posted.
     */
    public void onEvent(CommentHighFivePostEvent event) {
        done = event;
    }

    @Test
    public void aHighFiveOnMyPostShowsInTheNewsAndTheDotClears() throws Exception {
        Community.signIn("jordan");
        // Registering before posting ensures the result event cannot be missed.
        EventBusHolder.getBus().register(this);
        CommentDispatcher.getInstance().postHighFive(1005);   // morgan's post
        Wait.until(() -> done != null);
        assertTrue(done.isSuccess());
        // blockingFirst waits for the follow to complete before the user is switched.
        new app.data.UserRepository().follow(4).blockingFirst();   // and follows morgan: a row with the bare name

        Community.signIn("morgan");
        // The push is handed straight to the service, with data fields type and body as a real
        // message would carry them.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("push").addData("type", "HIGH_FIVE").addData("body", "Jordan Miles gave you a high five").build());
        CommunityFragment tab = Community.host(new CommunityFragment());
        View dot = tab.getView().findViewById(R.id.view_notification_point);
        Wait.until(() -> dot.getVisibility() == View.VISIBLE);

        tab.getView().findViewById(R.id.image_view_notification).performClick();
        Intent news = org.robolectric.Shadows.shadowOf(tab.requireActivity()).getNextStartedActivity();
        CommunityContainerActivity activity = Robolectric.buildActivity(CommunityContainerActivity.class, news).setup().get();
        View list = activity.findViewById(R.id.listViewNews);
        // The follow shows as a row holding only the follower's name between line breaks.
        Wait.until(() -> Community.text(list).contains("Jordan Miles gave you a high five") && Community.text(list).contains("\nJordan Miles\n"));
        // Opening the list marks its entries read, so the store's unread count for user id "4" is
        // zero.
        assertEquals(0, WorkoutDataStore.countUnreadNotifications("4"));

        // A fresh check of the now-read notifications hides the dot.
        tab.checkNotifications();
        Wait.until(() -> dot.getVisibility() == View.GONE);
    }
}
