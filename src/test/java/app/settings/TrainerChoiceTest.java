/*
 * Opens the Settings container on its trainer list and picks a trainer other than the current one.
 * It then checks that the application's trainer now has the picked trainer's id and header colour.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Trainer choice: the trainer picked in the list becomes the app's trainer, whose colours the screens take. */
@RunWith(RobolectricTestRunner.class)
public class TrainerChoiceTest {

    @Test
    public void thePickedTrainerIsTheAppsTrainer() {
        // The intent's action picks which settings page the container shows. setClass sends it to
        // the container activity.
        AppCompatActivity picker = Robolectric.buildActivity(SettingsContainerActivity.class,
                new Intent("selectTrainer").setClass(RuntimeEnvironment.getApplication(), SettingsContainerActivity.class))
                .setup().get();
        ListView list = picker.findViewById(R.id.listViewSelectTrainer);
        // More than one row is needed so that a different trainer can be picked.
        assertTrue(list.getAdapter().getCount() > 1);
        Trainer before = RunnerAndroidApplication.getInstance().getTrainer();
        // Picks position 1 when the current trainer is unlocked trainer 0, and position 0
        // otherwise. This relies on list positions matching the indices of getUnlockedTrainer.
        int other = before.getId().equals(TrainerManager.getInstance().getUnlockedTrainer(0, null).getId()) ? 1 : 0;
        Trainer picked = TrainerManager.getInstance().getUnlockedTrainer(other, null);

        list.performItemClick(null, other, other);
        // Idling runs any handling the click posted before the application's trainer is read.
        shadowOf(Looper.getMainLooper()).idle();

        Trainer now = RunnerAndroidApplication.getInstance().getTrainer();
        assertNotEquals(before.getId(), now.getId());
        assertEquals(picked.getId(), now.getId());
        // The header colour comes from the trainer's resource, so a match shows the screens take
        // their colours from the new trainer.
        assertEquals(picked.getTrainerResource().getColorHeaderBkg(), now.getTrainerResource().getColorHeaderBkg());
    }
}
