/*
 * Selects miles in Settings, opens the weight editor from the weight row, enters 220 on the three
 * wheels and saves. It then checks that the stored weight is in kilograms. After a pause and
 * resume of Settings, the weight row shows pounds, and switching to kilometres shows the same
 * weight in kilograms.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Units and weight from the Settings tab: the weight is entered on the wheels in the chosen unit, stored in kg, shown in either unit. */
@RunWith(RobolectricTestRunner.class)
public class UnitsAndWeightTest {

    @Test
    public void weightIsStoredInKgAndShownInTheChosenUnit() {
        ActivityController<SettingsContainerActivity> controller = Robolectric.buildActivity(SettingsContainerActivity.class).setup();
        AppCompatActivity settings = controller.get();
        // Choosing miles first makes the editor take the wheel input as pounds.
        settings.findViewById(R.id.radio_mi).performClick();

        settings.findViewById(R.id.layout_weight).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditWeightActivity.class.getName(), edit.getComponent().getClassName());
        EditWeightActivity weight = Robolectric.buildActivity(EditWeightActivity.class, edit).setup().get();
        ((WheelView) weight.findViewById(R.id.wheel_view_1)).setCurrentItem(2);
        ((WheelView) weight.findViewById(R.id.wheel_view_2)).setCurrentItem(2);
        ((WheelView) weight.findViewById(R.id.wheel_view_3)).setCurrentItem(0);
        weight.findViewById(R.id.button_save).performClick();
        // The wheels set to 2, 2 and 0 give 220 lb. 220 lb ÷ 2.2046 ≈ 99.79 kg is what gets
        // stored, and the check allows 0.01 either way.
        assertEquals(99.79, RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight(), 0.01);

        // The pause and resume make Settings refresh its weight row. Idling runs anything the
        // resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("220 " + settings.getString(R.string.edit_weight_lbs), ((TextView) settings.findViewById(R.id.tv_weight)).getText().toString());
        settings.findViewById(R.id.radio_km).performClick();
        // The stored 99.79 kg shows as the whole number 100 once the unit is kilometres.
        assertEquals("100 " + settings.getString(R.string.edit_weight_kg), ((TextView) settings.findViewById(R.id.tv_weight)).getText().toString());
    }
}
