/*
 * Runs a full dialog sign-in under Robolectric with every step on the test thread. It resets the
 * passport manager, initialises UserSession for the local environment and starts the local back
 * end. It then shows the dialog on a bare FragmentActivity and captures the intent the dialog
 * starts for a result. That intent builds the web login activity, whose view model receives a
 * back-end code. When that activity finishes, its result is handed back to the host by hand. The
 * main looper is then drained so the status observer and the static session reflect the exchange.
 */
package aps.runner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import testing.Backend;
import testing.Wait;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.activity.WebAuthActivity;
import com.pelvivio.passport2.webview.WebAuthViewModel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-in through the dialog: it opens the web login screen, the code from the page's redirect is
 * exchanged, and the callers see the status and the session at once. The WebView's redirect is
 * stood in for by the code it posts; the identity server by the local back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDialogFlowTest {
    @Test
    public void theDialogSignsTheUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the instance makes initialize build a new manager instead of keeping one left
        // by an earlier test.
        PassportManager.setInstance(null);
        UserSession.initialize(app, "tenk", "client1", "tenk://callback", "local", false, () -> { });
        Backend.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda store the latest status; it stays null until the
        // observer fires.
        Boolean[] status = new Boolean[1];
        // setup() left the host resumed, so this lifecycle-bound observer is active and receives
        // updates straight away.
        new ViewModelProvider(host).get(LoginStatusViewModel.class).getStatusResults().observe(host, s -> status[0] = s);
        LoginPassportDialog.show(host.getSupportFragmentManager(), android.R.id.content);
        // Advances the main looper's clock by 300 ms so delayed work posted by the dialog runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WebAuthActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<WebAuthActivity> web = Robolectric.buildActivity(WebAuthActivity.class, started.intent).setup();
        // Lets the work posted during setup run before the code is posted to the view model.
        shadowOf(Looper.getMainLooper()).idle();
        new ViewModelProvider(web.get()).get(WebAuthViewModel.class).postAuthCode(Backend.code("runner", "runner"));
        // A finishing activity has already set the result that is read on the next line.
        Wait.until(() -> web.get().isFinishing());
        // Robolectric does not route activity results on its own, so the host is given the web
        // activity's result code and intent directly.
        shadowOf(host).receiveResult(started.intent, shadowOf(web.get()).getResultCode(),
                shadowOf(web.get()).getResultIntent());
        // Drains the work posted by the result handling so the LiveData value reaches the observer
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, status[0]);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Riley Runner", UserSession.getDisplayName());
    }
}
