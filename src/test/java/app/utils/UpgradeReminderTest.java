/*
 * Starts the back end, fetches the upgrade message and waits for the application's
 * messages-updated flag. It then shows the upgrade dialog on a plain activity and checks that
 * Update starts a view intent for the store page. A second show call must not put up a new dialog.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;
import testing.Wait;

/** The upgrade reminder: the back end's message is fetched at start, shown once as a dialog whose Update opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeReminderTest {

    @Test
    public void theMessageShowsOnceAndUpdateOpensTheStore() throws Exception {
        Backend.start();
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        UpgradeHelper.checkForUpgrade();
        // The fetch finishes later, so the test waits on the flag that marks the messages as
        // loaded.
        Wait.until(app::isMessagesUpdated);
        assertTrue(app.isMessagesUpdated());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the dialog is built on this host.
        host.setTheme(R.style.AppTheme);
        UpgradeHelper.showUpgradeDialog(host);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((android.app.AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is the string resource followed by the package name.
        assertEquals(app.getString(R.string.active_app_detail_page) + app.getPackageName(), store.getDataString());

        UpgradeHelper.showUpgradeDialog(host);
        // The latest dialog is still the first one, so the second call showed nothing new.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
