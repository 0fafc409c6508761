/*
 * Lets the user pick a body weight on three 0–9 wheels (hundreds, tens, units) in their chosen
 * unit style, then saves it in metric to the weight store. onCreate fills the digit-view and wheel
 * lists in matching order and sets up the wheels. loadWeight then sets the digits and wheels from
 * the stored weight, and a listener on each wheel keeps its digit text in step. In onboarding mode
 * a skip button replaces the back arrow. Closing goes through closeActivity, which starts the
 * education dialog step when a task for this screen is running.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.appunits.AppUnitsContext;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;
import com.pelvivio.aps.tenk.R;

import com.pelvivio.aps.runner.ui.widget.wheel.OnWheelChangedListener;
import com.pelvivio.aps.runner.ui.widget.wheel.NumericWheelAdapter;

import app.tasks.ActivityHost;
import app.tasks.TaskManager;
import app.units.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class EditWeightActivity extends RunnerCompatBaseActivity implements ActivityHost {

    /**
     * Index 0 is hundreds, 1 is tens and 2 is units in both lists; loadWeight, saveWeight and the
     * wheel listeners all depend on this order.
     */
    private List wheels;
    private List weightDigitViews;
    private TextView unitText;
    private View saveButton;
    private AppUnitsContext units;
    private boolean onBoarding = false;
    private TextView infoText;

    @Override
    public Activity getActivity2() {
        return this;
    }

    @Override
    protected void closeActivity() {
        // While a task under this activity's key is running, closing starts the education dialog
        // step instead of closing the screen.
        if (TaskManager.isRunning(getKey())) {
            TaskManager.start(R.id.dialog_education, this);
        } else {
            super.closeActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_weight);
        units = new AppUnitsContext(new PreferenceStore());

        if (getIntent() != null) {
            onBoarding = getIntent().getBooleanExtra("EXTRA_ON_BOARDING", false);
        }

        infoText = (TextView) findViewById(R.id.text_view_info);

        TextView title = (TextView) findViewById(R.id.text_view_title);
        title.setText(R.string.edit_weight_title);

        unitText = (TextView) findViewById(R.id.textUnit);
        boolean isMetric = AppUnitsContext.UnitsStyle.METRIC == units.getUnitsStyle();
        unitText.setText(isMetric ? R.string.edit_weight_kg : R.string.edit_weight_lbs);

        View backImage = findViewById(R.id.image_view_back);
        TextView skipButton = (TextView) findViewById(R.id.text_view_right);

        if (onBoarding) {
            skipButton.setText(R.string.edit_weight_skip);
            skipButton.setOnClickListener(this::onSkipClicked);
            skipButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            infoText.setText(R.string.edit_weight_info_onboard);
        } else {
            backImage.setOnClickListener(this::onBackClicked);
            skipButton.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            infoText.setText(R.string.edit_weight_info_setting);
        }

        weightDigitViews = new ArrayList();
        weightDigitViews.add(findViewById(R.id.text_view_weight_1));
        weightDigitViews.add(findViewById(R.id.text_view_weight_2));
        weightDigitViews.add(findViewById(R.id.text_view_weight_3));

        wheels = new ArrayList();
        wheels.add(findViewById(R.id.wheel_view_1));
        wheels.add(findViewById(R.id.wheel_view_2));
        wheels.add(findViewById(R.id.wheel_view_3));

        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(this::onSaveClicked);

        setupWheels();
        loadWeight();

        // TaskManager is advanced with this host and the education dialog id; closeActivity later
        // checks whether a task under getKey() is running.
        TaskManager.advance(this, R.id.dialog_education);
    }

    @Override
    public String getKey() {
        return EditWeightActivity.class.getName();
    }

    private void loadWeight() {
        //a negative weight means it is not set up
        double weight = RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight();
        // An unset weight falls back to 160 lbs converted to metric, because the store and the
        // code below work in metric.
        if (weight < 0) weight = units.getUnit("Weight").convert(160, AppUnitsContext.UnitsStyle.IMPERIAL, AppUnitsContext.UnitsStyle.METRIC); //default to load 160 lbs

        boolean isMetric = AppUnitsContext.UnitsStyle.METRIC == units.getUnitsStyle();
        // The stored metric value is converted to the display unit and rounded; for example, 72.6
        // kg in metric mode becomes 73.
        int newWeight = (int) Math.round(units.getUnit("Weight").convert(weight, AppUnitsContext.UnitsStyle.METRIC, isMetric ? AppUnitsContext.UnitsStyle.METRIC : AppUnitsContext.UnitsStyle.IMPERIAL));

        // Only imperial values are clamped to 999; a metric value above 999 keeps just its low
        // three digits through the modulo below.
        if (newWeight > 999 && !isMetric){
            //only three digits can be shown
            newWeight = 999;
        }

        // The digits are split out with division and modulo; for example, 165 gives units 5, tens
        // 6 and hundreds 1, and values at or below zero give all zeros.
        int unit = newWeight > 0 ? newWeight % 10 : 0;
        int ten =  newWeight >= 10 ? newWeight / 10 % 10 : 0;
        int hundred =  newWeight >= 100 ? newWeight / 100 % 10 : 0;

        setDigitText(2, unit);
        setWheelValue(2, unit);

        setDigitText(1, ten);
        setWheelValue(1, ten);

        setDigitText(0, hundred);
        setWheelValue(0, hundred);
    }

    private void setupWheels() {
        for (WheelView wv : (List<WheelView>)wheels) {
            wv.setViewAdapter(createWheelAdapter());
        }

        attachWheelListeners();
    }

    private NumericWheelAdapter createWheelAdapter() {
        // Each wheel offers the single digits 0 through 9.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 0, 9);
        adapter.setItemResource(R.layout.view_distance_wheel_text);
        adapter.setItemTextResource(R.id.text);
        return adapter;
    }

    private void onSkipClicked(View ignored) {
        closeActivity();
    }

    private void onBackClicked(View ignored) {
        finish();
    }

    private void onSaveClicked(View ignored) {
        saveWeight();
    }

    private void saveWeight() {
        // For example, wheels at 1, 6 and 5 give 165, which is read in the display unit and
        // converted to metric before storing.
        int newWeight = ((WheelView) wheels.get(0)).getCurrentItem() * 100 + ((WheelView) wheels.get(1)).getCurrentItem() * 10 + ((WheelView) wheels.get(2)).getCurrentItem();
        boolean isMetric = AppUnitsContext.UnitsStyle.METRIC == units.getUnitsStyle();
        double weight = units.getUnit("Weight").convert(newWeight, isMetric ? AppUnitsContext.UnitsStyle.METRIC : AppUnitsContext.UnitsStyle.IMPERIAL, AppUnitsContext.UnitsStyle.METRIC);
        RunnerAndroidApplication.getAppConfig().getWeightStore().setWeight(weight);
        // Closing through closeActivity lets onboarding continue via TaskManager when a task is
        // running.
        closeActivity();
    }

    private void setDigitText(int index, int value) {
        // Indexes outside the list are ignored, as in setWheelValue.
        if (index >= 0 && index < weightDigitViews.size()) {
            ((TextView) weightDigitViews.get(index)).setText(String.valueOf(value));
        }
    }

    private void setWheelValue(int index, int value) {
        if (index >= 0 && index < wheels.size()) {
            ((WheelView) wheels.get(index)).setCurrentItem(value);
        }
    }

    private void attachWheelListeners() {
        for (int i = 0; i < wheels.size(); i++) {
            // The index is copied into a final local so that each listener updates its own digit
            // view.
            final int index = i;
            ((WheelView) wheels.get(i)).addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    ((TextView) weightDigitViews.get(index)).setText(String.valueOf(newValue));
                }
            });
        }
    }
}
