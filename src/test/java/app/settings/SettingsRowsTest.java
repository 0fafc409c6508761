/*
 * Builds the Settings container activity under Robolectric and clicks its rows, checking what each
 * one does. Confirming the clear-history dialog deletes a file in the app's files directory. The
 * About, terms and other-apps rows each start their own activity, and the other-apps screen, built
 * from the captured intent, fills its list from the back end that Backend.start brings up. The
 * second test recreates the activity and counts the fragments in the content container. Both tests
 * start the back end before they build anything.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.ui.view.settings.AboutActivity;
import com.pelvivio.aps.runner.ui.view.settings.ActiveAppsActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.settings.TermsAndConditionsActivity;
import com.pelvivio.aps.tenk.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.Wait;

/** The other Settings rows: clear history empties the stored history; About, terms and other apps open their screens; other apps lists the back end's apps; a turned screen keeps one Settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    @Test
    public void clearHistoryAndTheInfoRows() throws Exception {
        Backend.start();
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        // The file stands for stored history. createNewFile returns true only when it made a new
        // file, so the assertion proves that the file exists before the row is clicked.
        File history = new File(settings.getFilesDir(), "run1.dat");
        assertTrue(history.createNewFile());

        settings.findViewById(R.id.layout_clear_history).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted, so the existence check
        // sees the deletion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.exists());

        settings.findViewById(R.id.layout_about).performClick();
        // The shadow hands out started intents one at a time. One read follows each click, so each
        // assertion checks the intent from that click.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        settings.findViewById(R.id.layout_terms).performClick();
        assertEquals(TermsAndConditionsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layout_other_apps).performClick();
        Intent apps = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActiveAppsActivity.class.getName(), apps.getComponent().getClassName());

        // The intent captured from the row click is reused, so the screen starts with whatever
        // extras Settings put in it.
        ActiveAppsActivity list = Robolectric.buildActivity(ActiveAppsActivity.class, apps).setup().get();
        ListView rows = list.findViewById(R.id.listViewActiveApps);
        // The list gets its adapter and rows later, so the test polls for them. The assertion
        // after it repeats the row check, so the test fails if the list is still empty when the
        // wait returns.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertTrue(rows.getAdapter().getCount() > 0);
    }

    @Test
    public void turningTheScreenKeepsOneSettingsPage() {
        Backend.start();
        org.robolectric.android.controller.ActivityController<SettingsContainerActivity> settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup();
        // recreate tears the activity down and builds it again, as a screen turn would. A page
        // added again on restore would leave two fragments in the container.
        settings.recreate();
        // Counts only the fragments placed in R.id.content and expects exactly one.
        assertEquals(1, settings.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());
    }
}
