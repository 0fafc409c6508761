/*
 * Drives the app's launch path end to end under Robolectric against the test back end. The splash
 * activity is built and the main looper is advanced so its delayed start runs, and the intents it
 * queued are then read back. Robolectric records started services and activities in per-context
 * queues, and each getNext call pops one entry. Tests that need the welcome screen share
 * firstStartWelcome, which stores the built main activity in the main field so the test can later
 * hand it the welcome screen's result. A call to firstStartWelcome must therefore come before any
 * use of main.
 */
package com.pelvivio.aps.runner.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.tenk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;

/**
 * The app starts as its users start it: the launcher asks for a sync and opens the main screen, which on
 * a first run starts the weight onboarding and the welcome screen, and shows its five tabs, each with its
 * content on a phone's screen (drawn at 720x1280): the Log list, the Community and Events pagers, the
 * Workout card's GO button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")   // the window a phone's 720x1280, which clips what is seen
public class AppStartTest {

    @Test
    public void splashOpensTheMainScreenWithItsFiveTabs() throws Exception {
        // Signs a user in first, so the main screen opens as for a signed-in run rather than a
        // first start without an account.
        Backend.signIn("runner");
        // Running the init provider sets up Firebase before the splash is created, as the app's
        // manifest provider would on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the fake clock by 1.5 seconds, which runs any callbacks the splash posted
        // with a delay up to that long, including its start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // Pops the first service start recorded on the application, which is the sync request.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkoutSyncService.class.getName(), sync.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check, since the expected value is 1.
        assertEquals(1, sync.getIntExtra("EXTRA_COMMEND", 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent, so any extras the splash put on
        // it reach it as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling lets posted work run, including the onboarding starts that are queued after
        // creation.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> started = new java.util.ArrayList<>();
        // This drains the whole started-activity queue, so the order of starts does not matter.
        // The failure message lists every entry.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            // A permission request carries only an action and no component, so the action string
            // is recorded in its place.
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertTrue(started.toString(), started.contains(EditWeightActivity.class.getName()));
        assertTrue(started.toString(), started.contains(WelcomeActivity.class.getName()));
        assertTrue(started.toString(), started.contains("android.content.pm.action.REQUEST_PERMISSIONS"));

        // The three arrays are matched by index: tag, tab id and the view expected on screen. For
        // example, index 1 pairs Community with tab_community and view_pager.
        String[] tags = {"Logs", "Community", "Workout", "Events", "Settings"};
        int[] tabs = {R.id.tab_log, R.id.tab_community, R.id.tab_workout, R.id.tab_events, R.id.tab_settings};
        // Three tabs share the id view_pager, but each lookup runs inside that tab's own fragment
        // view, so each one finds its own pager.
        int[] content = {R.id.recycler_view_workout_logs, R.id.view_pager, R.id.view_pager, R.id.view_pager, R.id.layout_clear_history};
        for (int i = 0; i < tabs.length; i++) {
            main.selectTab(tabs[i]);
            // Idling commits the fragment transaction that selectTab queued, so the fragment
            // lookup below can find it.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], shown);
            assertTrue(tags[i], shown.isVisible());
            View seen = shown.getView().findViewById(content[i]);
            // On the Workout tab the pager itself is not the target. The GO button on the current
            // card is found instead.
            if (tabs[i] == R.id.tab_workout) {   // the GO button on the card shown
                androidx.viewpager.widget.ViewPager cards = (androidx.viewpager.widget.ViewPager) seen;
                // Cards are tagged by position, so current item 0 gives the tag "SlideLayout0",
                // and the button is looked up inside that card.
                seen = cards.findViewWithTag("SlideLayout" + cards.getCurrentItem()).findViewById(R.id.textViewSlideButton);
            }
            assertOnScreen(main, tags[i], seen);
        }
    }

    /** Laid out at a phone's 720x1280: the view has room and all of it is on the screen. */
    private static void assertOnScreen(MainActivity main, String tab, View view) {
        // Robolectric does not size windows by itself. This forces a layout pass at exactly
        // 720x1280, so the visible bounds below are real numbers.
        View window = main.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Rect onScreen = new Rect();
        // getGlobalVisibleRect is false when none of the view is visible. If the heights are
        // equal, nothing is cut off vertically. A 100 px button with only 40 px inside the window
        // gives 40 ≠ 100 and fails.
        assertTrue(tab, view.getGlobalVisibleRect(onScreen) && onScreen.height() == view.getHeight());
    }

    /**
     * Set by firstStartWelcome and read by the tests that feed the welcome screen's result back to
     * it.
     */
    private MainActivity main;

    /** A first start, not signed in, from the launcher: the main screen opens the welcome screen for its result. */
    private ShadowActivity.IntentForResult firstStartWelcome() {
        // The back end is started with nobody signed in, which gives the first-start path.
        Backend.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Pops results-expected starts until the welcome screen is found, discarding others such
        // as the weight onboarding. A queue with no welcome entry falls through to the error.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() != null && WelcomeActivity.class.getName().equals(i.intent.getComponent().getClassName())) return i;
        throw new AssertionError("no welcome screen");
    }

    @Test
    public void skipOnTheWelcomeScreenGoesOnToTheMainScreen() {
        ShadowActivity.IntentForResult opened = firstStartWelcome();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened.intent).setup().get();
        // Skip finishes the welcome screen. Its result is then handed to the main screen by hand,
        // the way the system would deliver it.
        welcome.findViewById(R.id.textViewSkip).performClick();
        assertTrue(welcome.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        // After a skip the main screen stays open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingTheSplashAndComingBackOpensTheMainScreenOnce() {
        Backend.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping stands in for the user pressing Home while the splash timer is
        // pending.
        splash.pause().stop();   // Home during the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Even after the delay has passed, a stopped splash starts nothing.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // Returning to the app restarts the timer, so a second 1.5 s wait is needed.
        splash.restart().resume();   // back to the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A second pop returning null proves the main screen was started once, not once per timer.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aCancelledSignInOnTheWelcomeScreenStillClosesTheApp() {
        ShadowActivity.IntentForResult opened = firstStartWelcome();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened.intent).setup().get();
        welcome.findViewById(R.id.buttonSignIn).performClick();
        // 300 ms is enough for the sign-in click to open the sign-in page, which is read below as
        // a results-expected start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult page = shadowOf(welcome).getNextStartedActivityForResult();
        // A null intent with RESULT_CANCELED is how a sign-in page that the user backed out of
        // reports.
        shadowOf(welcome).receiveResult(page.intent, Activity.RESULT_CANCELED, null);   // the user leaves the sign-in page
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel surfaces as an error dialog, checked by its title string.
        assertEquals(welcome.getString(R.string.login_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // Cancel on the error
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        // Unlike skip, this result makes the main screen finish as well, so the app closes.
        assertTrue(main.isFinishing());
    }
}
