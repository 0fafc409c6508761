/*
 * Signs in through the test back end, opens Settings and walks the account section in order: the
 * name is shown, the private toggle changes the user's access, the profile link asks first and
 * then opens a browser intent ending in /my_profile, and signing out takes two confirmations. idle
 * advances the main looper 100 ms after each step so posted work and dialogs appear.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.tenk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.Wait;

/**
 * The account part of the Settings tab: a signed-in user is shown, the private toggle shares the profile on the
 * back end, the profile link opens the web profile, and the two-step sign-out clears the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Test
    public void signedInUserSignsOutInTwoSteps() throws Exception {
        Backend.signIn("casey");
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_account_info).getVisibility());
        // The shown name must equal the session's display name.
        assertEquals(UserSession.getDisplayName(), ((TextView) settings.findViewById(R.id.text_view_user_name)).getText().toString());

        // Access starts false; the toggle's change is seen only after a back-end round trip, hence
        // the wait.
        assertFalse(UserSession.getCurrentUser().getAccess());
        settings.findViewById(R.id.toggle_private_account).performClick();
        Wait.until(() -> UserSession.getCurrentUser().getAccess());
        assertTrue(UserSession.getCurrentUser().getAccess());

        settings.findViewById(R.id.layout_view_profile).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the started activity instead of opening a browser, so its action and
        // data are checked.
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/my_profile"));

        settings.findViewById(R.id.btn_sign_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Still signed in after the first confirmation; a second dialog follows.
        assertTrue(UserSession.isLoggedIn());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserSession.isLoggedIn());
        // Once signed out, the sign-in button is visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_sign_in).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
