/*
 * Checks the reminders queued while the app runs: each one shows in the screen it belongs to and
 * is not shown again. The popups helper idles the main looper and returns the container whose
 * children are the shown reminders. finishWorkout runs a plan workout's post-workout flow to its
 * redirect to MainActivity. Tests pause MainActivity during the flow and resume it so the queued
 * reminders come up. The tests cover a first run, the rating after the third workout, and the
 * event offer after the tenth.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.runner.ui.view.WelcomeActivity;
import com.pelvivio.aps.runner.ui.view.event.EventDetailActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutPopupBaseActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.badge.BadgeRepositoryProxy;
import app.dialog.RateUsDialog;
import testing.Backend;
import testing.Wait;

/** The reminders queued by TaskManager: shown in their screen when their code says, and not again. */
@RunWith(RobolectricTestRunner.class)
public class PopupQueueTest {

    /**
     * Idles first so reminders posted to the main thread are added before the caller counts or
     * clicks them. The container's child count is the number of reminders on screen.
     */
    private static ViewGroup popups(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.dialog_education);
    }

    @Test
    public void aFirstRunShowsWeightThenWelcomeAndSkippingItQueuesTheAccountReminder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started in this order: the notification permission, the weight onboarding, Welcome on top of it
        // (Robolectric hands the latest first).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Intent weight = shadowOf(main).getNextStartedActivity();
        assertEquals(EditWeightActivity.class.getName(), weight.getComponent().getClassName());

        // The Welcome intent captured from MainActivity builds the screen whose Skip is tested.
        WelcomeActivity start = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        start.findViewById(R.id.textViewSkip).performClick();
        assertTrue(start.isFinishing());

        // Welcome was on top: the weight screen comes up now, with the account reminder.
        EditWeightActivity editWeight = Robolectric.buildActivity(EditWeightActivity.class, weight).setup().get();
        // Exactly one reminder, the account reminder, waits on the weight screen after Skip.
        ViewGroup shown = popups(editWeight);
        assertEquals(1, shown.getChildCount());
        shown.findViewById(R.id.got_it).performClick();
        // Got it removes the reminder, leaving the container empty.
        assertEquals(0, popups(editWeight).getChildCount());
        // Shown once: the weight screen opened again from the settings has no reminder.
        EditWeightActivity again = Robolectric.buildActivity(EditWeightActivity.class).setup().get();
        assertEquals(0, popups(again).getChildCount());
    }

    /** The post-workout flow of a plan run, from its start to the redirect to MainActivity. */
    private static Intent finishWorkout(int index) {
        // Starts the flow at the given zero-based workout index. The loop answers each screen it
        // starts with a cancelled result, which moves the flow to its next step, until the flow
        // starts MainActivity. That final intent is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutPopupBaseActivity.class)
                .putExtra("EXTRA_WORKOUT_INDEX", index);
        WorkoutPopupBaseActivity flow = Robolectric.buildActivity(WorkoutPopupBaseActivity.class, intent).setup().get();
        Intent step;
        while (!(step = shadowOf(flow).getNextStartedActivity()).getComponent().getClassName().equals(MainActivity.class.getName())) {
            shadowOf(flow).receiveResult(step, Activity.RESULT_CANCELED, null);
        }
        return step;
    }

    @Test
    public void rateUsComesAfterTheThirdWorkoutAndNotAgainOnceRated() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        new BadgeRepositoryProxy().reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused while the flow runs and resumed afterwards, so reminders queued by the
        // flow show when main comes back.
        main.pause();
        // Index 2 is the third workout.
        Intent back = finishWorkout(2);
        assertTrue(back.getBooleanExtra("EXTRA_REDIRECT_TO_COMMUNITY", false));
        main.resume();
        // First the community reminder the redirect queues, then the rating.
        popups(main.get()).findViewById(R.id.got_it).performClick();
        ViewGroup shown = popups(main.get());
        assertNotNull(shown.findViewById(R.id.rate_now));
        // Rate now starts a view intent whose data ends with the app's package name. It also marks
        // the app as rated, which the next checks read.
        shown.findViewById(R.id.rate_now).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(main.get().getPackageName()));
        assertTrue(RateUsDialog.isRated(main.get()));
        assertEquals(0, popups(main.get()).getChildCount());

        // The seventh workout asks again only those who have not rated.
        main.pause();
        // Index 6 is the seventh workout. After rating, no reminder comes up.
        finishWorkout(6);
        main.resume();
        assertEquals(0, popups(main.get()).getChildCount());
    }

    @Test
    public void theTenthWorkoutOffersTheFirstOpenEventNearTheSavedLocation() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        new BadgeRepositoryProxy().reset();
        Backend.start();
        // Saves a location in the event search filters, which the event offer searches near.
        SearchFilters filters = SearchFilterManager.getEventsFilters();
        filters.setLocation("Austin, TX");
        SearchFilterManager.saveFilters(filters);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        // Index 9 is the tenth workout.
        finishWorkout(9);
        main.resume();
        popups(main.get()).findViewById(R.id.got_it).performClick(); // the community reminder first
        ViewGroup shown = popups(main.get());
        TextView name = shown.findViewById(R.id.event_name);
        // The event name is filled in later, so the test waits for it.
        Wait.until(() -> name.getText().length() > 0);
        assertEquals("Round Rock 5K Fun Run", name.getText().toString()); // 45 days out, 20 miles from Austin
        shown.findViewById(R.id.sign_up).performClick();
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), details.getComponent().getClassName());
        // The extra tells the event detail screen that it was opened from the post-workout offer.
        assertTrue(details.getBooleanExtra("EXTRA_FROM_POST_WORKOUT", false));
        assertEquals(0, popups(main.get()).getChildCount());
    }
}
