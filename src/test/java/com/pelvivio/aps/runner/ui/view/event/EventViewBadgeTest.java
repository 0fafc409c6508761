/*
 * Counts event-detail views toward the event-view badge. view opens the detail screen for one
 * event, waits for its loaded content and then for a screen it may start, and returns that intent
 * or null. The test resets the badge repository, signs in, and views the same event four times
 * with nothing started. The fifth view must start the badge popup, which in turn starts the
 * congratulation screen. A sixth view must start nothing.
 */
package com.pelvivio.aps.runner.ui.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvivio.aps.runner.ui.view.badge.BadgeCongratulationActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.runner.dataset.badge.Badge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.badge.BadgeRepositoryProxy;
import testing.Backend;
import testing.Wait;

/** A signed-in user who views events five times earns the event-view badge, congratulated once. */
@RunWith(RobolectricTestRunner.class)
public class EventViewBadgeTest {

    /** The user opens the event's details and stays a while after they show; what the screen started then. */
    private static Intent view(Event event) {
        Intent intent = new Intent().putExtra("event", (java.io.Serializable) event);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // what earlier screens started
        // The back end's description marks the details as loaded, which is when the view starts
        // counting.
        Wait.until(() -> Wait.texts(activity.findViewById(R.id.event_detail_view)).contains("Colorful 5K for everyone."));
        // Gives a started screen up to 1500 ms of wall-clock time to appear; if none does, the
        // wait ends at the deadline instead of blocking.
        long end = System.currentTimeMillis() + 1500;
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        // Advances the main looper by 1500 ms so work posted with a delay runs before the check.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // null when the view started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theFifthViewEarnsTheViewBadgeOnce() throws Exception {
        Backend.start();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        new BadgeRepositoryProxy().reset(); // as SplashActivity does at the app's start
        Backend.signIn("taylor");
        Event event = new Event(new JSONObject()
                .put("assetId", "a1000001-0000-4000-8000-000000000005").put("eventName", "Denver Color 5K"));

        // i runs 1 to 4, so views one through four each start nothing.
        for (int i = 1; i < 5; i++) {
            assertNull(view(event));
        }
        Intent popup = view(event);
        assertEquals(EventBadgePopupActivity.class.getName(), popup.getComponent().getClassName());
        EventBadgePopupActivity chain = Robolectric.buildActivity(EventBadgePopupActivity.class, popup).setup().get();
        // The popup starts the congratulation screen for a result, with the badge in EXTRA_BADGE.
        ShadowActivity.IntentForResult shown = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals(BadgeCongratulationActivity.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals("badge-event-view-5-times", ((Badge) shown.intent.getParcelableExtra("EXTRA_BADGE")).getId());
        // Hands the congratulation screen's cancel back to the popup, which then has no further
        // badge to show.
        shadowOf(chain).receiveResult(shown.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(chain.isFinishing()); // one badge: the chain ends

        // A sixth view starts nothing, so the badge is congratulated only once.
        assertNull(view(event));
    }
}
