/*
 * Signs a user in, opens the switch-environment screen from Settings and seeds a preference and a
 * data file as markers. It then picks whichever environment is not current and confirms with the
 * action button. The test checks that the screen finished, both markers are gone, the session is
 * signed out, and the app config and the stored preference name the chosen environment. It also
 * checks that a Splash intent carrying the switch extra and the clear-task flag was started.
 * Finally it creates Splash from that intent and checks that the API config now points at the
 * chosen environment.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import aps.runner.user.UserSession;

import com.google.firebase.provider.FirebaseInitProvider;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.SplashActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.settings.SwitchEnvironmentActivity;
import com.pelvivio.aps.tenk.R;
import runnerapi.RunnerApiConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testing.Backend;


/** Switching the environment (Settings' inner config row) wipes the data, signs out and restarts at Splash in the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class SwitchEnvironmentTest {

    @Test
    public void switchingWipesSignsOutAndRestartsInTheChosenEnvironment() throws Exception {
        // The signed-in session gives the later isLoggedIn check something the switch must undo.
        Backend.signIn("jordan");
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        settings.findViewById(R.id.layout_switch_environment).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SwitchEnvironmentActivity.class.getName(), open.getComponent().getClassName());

        SwitchEnvironmentActivity screen = Robolectric.buildActivity(SwitchEnvironmentActivity.class, open).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // commit writes synchronously, so the marker is stored before the switch runs. Its absence
        // afterwards proves the preferences were wiped.
        prefs.edit().putInt(SettingsKeys.volumeKey, 40).commit();
        File data = new File(screen.getFilesDir(), "workout_000_tenk.json");
        assertTrue(data.createNewFile());
        String current = RunnerAndroidApplication.getAppConfig().getCurrentEnvironment().getName();
        ListView list = screen.findViewById(R.id.listViewEnvironments);
        // Chooses index 1 when the current environment sits at index 0, and index 0 otherwise. The
        // chosen environment therefore always differs from the current one, which needs at least
        // two environments. For example, if the current name equals environments[0], other is 1.
        int other = current.equals(RunnerAndroidApplication.getAppConfig().getEnvironments()[0].getName()) ? 1 : 0;
        String chosen = RunnerAndroidApplication.getAppConfig().getEnvironments()[other].getName();

        // Clicks the row with no view. The position and the id are both the chosen index.
        list.performItemClick(null, other, other);
        Button ok = screen.findViewById(R.id.buttonAction);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();

        assertTrue(screen.isFinishing());
        assertFalse(data.exists());
        assertFalse(prefs.contains(SettingsKeys.volumeKey));
        assertFalse(UserSession.isLoggedIn());
        assertEquals(chosen, RunnerAndroidApplication.getAppConfig().getCurrentEnvironment().getName());
        assertEquals(chosen, prefs.getString("PREF_CURRENT_ENVIRONMENT_NAME", null));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("EXTRA_SWITCH_ENVIRONMENT", false));
        // The bitwise AND tests only the clear-task bit, so other flags on the intent do not
        // affect the check.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Splash, told of the switch, starts the services again in the chosen environment
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Only create() runs, so this checks the environment set up by Splash's creation step
        // alone.
        Robolectric.buildActivity(SplashActivity.class, restart).create();
        // The API environment's name is the chosen name with each hyphen turned into an
        // underscore, so "a-b" is compared with "a_b".
        assertEquals(chosen.replace('-', '_'), RunnerApiConfig.getInstance().getEnvironment().name());
    }
}
