/*
 * Lets the user set a workout run's distance on three wheels: a 0–19 whole part and two decimal
 * digits, with a fixed point wheel between them. The distance is then stored on the run's user
 * data. onCreate finds the WorkoutRun in the free-run or default plan from the two index extras,
 * seeds the wheels from the run's current distance clamped to 0–19.99, and wires the set button.
 * Saving converts miles to kilometres when the unit preference is imperial and writes the data to
 * internal storage. It then either opens the workout summary (treadmill mode) or returns result
 * 1101 to the caller. The VideoPlayerWidget follows the activity lifecycle callbacks.
 */
package com.pelvivio.aps.runner.ui.view.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;
import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;
import com.pelvivio.aps.tenk.R;
import com.alphamovie.lib.AlphaMovieView;

import com.pelvivio.aps.runner.ui.widget.wheel.OnWheelChangedListener;

import com.pelvivio.aps.runner.ui.widget.wheel.ArrayWheelAdapter;
import com.pelvivio.aps.runner.ui.widget.wheel.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Locale;

import app.utils.DistanceUnit;

public class DistanceEntryActivity extends RunnerCompatBaseActivity
{
    private int workoutIndex;
    private int workoutDataIndex;
    private WorkoutRun workoutRun;
    /**
     * Holds the run's current distance while the wheels are seeded, and the value handed to
     * setEnteredDistance once saveDistance runs.
     */
    private double enteredDistance;
    private TextView unitView;
    private boolean freeRun;
    /**
     * Indexes 0, 1 and 2 line up with wheelViews: whole part, first decimal, second decimal. Each
     * text view mirrors the wheel at the same index.
     */
    private ArrayList distanceTextViews;
    private ArrayList wheelViews;
    private View setButton;
    private TextView gpsFailedView;
    private boolean treadmillMode;
    private VideoPlayerWidget videoPlayer;
    /**
     * Consumed on the first onResume, so the animation plays once per launch and not on every
     * resume.
     */
    private boolean runAnimation;

    /**
     * Started with startActivity, so no result reaches the caller. In this mode saving leads to
     * the workout summary instead of a result code.
     */
    public static void startTreadmillEntry(Activity activity, int workoutIndex,
                                           int dataIndex, boolean freeRun, boolean usingTrainerBg, boolean runAnimation) {
        Intent intent = createIntent(activity, workoutIndex, dataIndex, freeRun, usingTrainerBg);
        intent.putExtra("EXTRA_TREADMILL_MODE", true);
        intent.putExtra("EXTRA_RUN_ANIMATION", runAnimation);
        activity.startActivity(intent);
    }

    /**
     * The caller receives result 1101 after a save. The back link finishes without calling
     * setResult.
     */
    public static void startEntryForResult(Activity activity, int workoutIndex,
                                           int dataIndex, boolean freeRun, boolean usingTrainerBg, int requestCode) {
        activity.startActivityForResult(
                createIntent(activity, workoutIndex, dataIndex, freeRun, usingTrainerBg), requestCode);
    }

    public static void startEntryFromFragment(Fragment fragment, int workoutIndex,
                                              int dataIndex, boolean freeRun, boolean usingTrainerBg, int requestCode) {
        fragment.startActivityForResult(
                createIntent(fragment.getActivity(), workoutIndex, dataIndex, freeRun, usingTrainerBg),
                requestCode);
    }

    /**
     * Builds the extras every entry point shares; the treadmill extras are added only by
     * startTreadmillEntry.
     */
    private static Intent createIntent(Activity activity, int workoutIndex,
                                       int dataIndex, boolean freeRun, boolean usingTrainerBg) {
        Intent intent = new Intent(activity, DistanceEntryActivity.class);

        intent.putExtra("EXTRA_WORKOUT_INDEX", workoutIndex);
        intent.putExtra("EXTRA_WORKOUT_DATA_INDEX", dataIndex);
        intent.putExtra("EXTRA_FREE_RUN", freeRun);
        intent.putExtra("EXTRA_USING_TRAINER_BG", usingTrainerBg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_entry);

        treadmillMode = getIntent().getBooleanExtra("EXTRA_TREADMILL_MODE", false);
        runAnimation = getIntent().getBooleanExtra("EXTRA_RUN_ANIMATION", false);
        freeRun = getIntent().getBooleanExtra("EXTRA_FREE_RUN", false);
        // Missing index extras default to -1, which the check below turns into an immediate
        // finish.
        workoutIndex = getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", -1);
        workoutDataIndex = getIntent().getIntExtra("EXTRA_WORKOUT_DATA_INDEX", -1);

        if (workoutIndex < 0 || workoutDataIndex < 0) {
            finish();
            return;
        }

        // The same indices are looked up in different plans, so freeRun must match the plan the
        // caller took the indices from.
        if (freeRun) {
            workoutRun = ((RunnerAndroidApplication) getApplication()).getFreerunPlanField().getWorkout(workoutIndex).getWorkoutRunByDataIndex(workoutDataIndex);
        } else {
            workoutRun = ((RunnerAndroidApplication) getApplication()).getDefaultPlan().getWorkout(workoutIndex).getWorkoutRunByDataIndex(workoutDataIndex);
        }

        if (workoutRun == null) {
            finish();
            return;
        }

        // Get Current Distance
        DistanceUnit unit = DistanceUnit.fromPreferences(this);
        boolean isImperial = (unit == DistanceUnit.IMPERIAL);

        // The first argument is 2 for imperial and 1 otherwise; the remaining arguments are passed
        // as given.
        enteredDistance = workoutRun.getDistance(this,
                isImperial ? 2 : 1,
                false,
                35.0F,
                0.0F);

        // The clamps keep the value inside what the wheels can show: the first wheel tops out at
        // 19 and the decimals at .99.
        if (enteredDistance < 0) {
            enteredDistance = 0;
        }

        // Check if distance is too big.
        if (enteredDistance > 19.99) {
            enteredDistance = 19.99;
        }

        distanceTextViews = new ArrayList();
        distanceTextViews.add(findViewById(R.id.text1));
        distanceTextViews.add(findViewById(R.id.text2));
        distanceTextViews.add(findViewById(R.id.text3));

        wheelViews = new ArrayList();
        wheelViews.add(findViewById(R.id.wheel1));
        wheelViews.add(findViewById(R.id.wheel2));
        wheelViews.add(findViewById(R.id.wheel3));

        // Find the set button.
        setButton = (View) findViewById(R.id.btnSet);

        // Set up the wheels.
        setupWheels();

        // Attach listeners.
        attachWheelListeners();

        // Refresh the wheels.
        updateWheelsFromDistance();

        // Adapters are set before listeners and before updateWheelsFromDistance, because
        // setCurrentItem needs an adapter on each wheel.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunData workoutData = workoutRun.getUserData();

                // A confirmation is needed only for a plan run that already has a GPS distance,
                // has no entered distance yet (negative), and is not in treadmill mode. Otherwise
                // saving happens at once.
                boolean checkEras = !freeRun &&
                        workoutData.getGpsDistance() > 0 &&
                        workoutData.getEnteredDistance() < 0 &&
                        !treadmillMode;

                // Only the positive button saves; the negative button just cancels the dialog and
                // leaves the data unchanged.
                if (checkEras) {
                    AlertDialog.Builder erasWarning = new AlertDialog.Builder(DistanceEntryActivity.this);
                    erasWarning.setMessage(R.string.dialog_eras_stats_label)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_eras_stats_repeat,
                                    (dialogInterface, i) -> saveDistance())
                            .setNegativeButton(R.string.dialog_eras_stats_cancel,
                                    (dialogInterface, i) -> dialogInterface.cancel());

                    Dialog confirmDialog = erasWarning.create();
                    confirmDialog.setTitle(R.string.dialog_eras_stats_title);
                    confirmDialog.show();
                } else {
                    saveDistance();
                }
            }
        });

        // Find and set the current unit type.
        unitView = (TextView) findViewById(R.id.textUnit);
        if (isImperial) {
            unitView.setText(R.string.util_miles);
        } else {
            unitView.setText(R.string.util_km);
        }

        View leftText = findViewById(R.id.text_view_left);
        View rightText = findViewById(R.id.text_view_right);

        // Treadmill mode offers a link to the summary instead of a back link, matching where
        // saveDistance goes in that mode.
        if (treadmillMode) {
            rightText.setOnClickListener(this::onSummaryClick);
            rightText.setVisibility(View.VISIBLE);
        } else {
            leftText.setOnClickListener(this::onBackClick);
            leftText.setVisibility(View.VISIBLE);
        }

        gpsFailedView = (TextView) findViewById(R.id.text_view_gps_failed);

        // The GPS-failed notice stays visible only in treadmill mode.
        if (!treadmillMode) {
            gpsFailedView.setVisibility(View.GONE);
        }

        videoPlayer = new VideoPlayerWidget();
        videoPlayer.attach((AlphaMovieView) findViewById(R.id.movie_view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate can finish before the player is created, and in that case onDestroy still runs,
        // so the player may be null here.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resume();

        // The flag is cleared before playing so that later resumes only resume the player.
        if (runAnimation) {
            runAnimation = false;
            videoPlayer.play();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoPlayer.start();
    }

    @Override
    protected void onStop() {
        // The player is stopped before the superclass handles onStop.
        videoPlayer.stop();
        super.onStop();
    }

    /**
     * The first wheel runs 0–19 for the whole part; the decimal wheels run 0–9. Item indices
     * therefore equal the digits shown.
     */
    private NumericWheelAdapter createWheelAdapter(boolean useHundreds) {
        NumericWheelAdapter adapter;

        if (useHundreds) {
            adapter = new NumericWheelAdapter(this, 0, 19);
        } else {
            adapter = new NumericWheelAdapter(this, 0, 9);
        }

        adapter.setItemResource(R.layout.view_distance_wheel_text);
        adapter.setItemTextResource(R.id.text);
        return adapter;
    }

    /**
     * Joins the three current item indices into a decimal string; for example, wheels at 12, 3 and
     * 4 give "12.34".
     */
    private String getWheelText() {
        return String.format("%s.%s%s",
                ((WheelView) wheelViews.get(0)).getCurrentItem(),
                ((WheelView) wheelViews.get(1)).getCurrentItem(),
                ((WheelView) wheelViews.get(2)).getCurrentItem());
    }

    /**
     * Parses the wheel text back to a number, so the example above yields 12.34.
     */
    private double getDistanceValue() {
        return Double.valueOf(getWheelText());
    }

    private void onSummaryClick(View v) {
        openWorkoutSummary();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The unit preference is read again at save time, so the conversion matches the unit in effect
     * when the user taps set.
     */
    private void saveDistance() {
        RunData userData = workoutRun.getUserData();

        // Save the distance
        DistanceUnit unit = DistanceUnit.fromPreferences(this);
        boolean isImperial = (unit == DistanceUnit.IMPERIAL);

        if (isImperial) {
            // Miles are converted to kilometres before storing; for example, 12.34 × 1609.344 /
            // 1000 ≈ 19.859. A metric value is stored as shown.
            enteredDistance = getDistanceValue() * 1609.344 / 1000.0;
        } else {
            enteredDistance = getDistanceValue();
        }

        userData.setEnteredDistance(enteredDistance);

        // The unit flag and the same two constants used when reading the distance are passed to
        // checkAndUpdateComments.
        userData.checkAndUpdateComments(this,
                isImperial,
                35.0F,
                0.0F);

        // Save the data in to internal storage.
        userData.saveToInternalStorage(this);

        // This branch has to match how the activity was launched: treadmill entry has no caller
        // waiting for a result.
        if (treadmillMode) {
            openWorkoutSummary();
        } else {
            setResult(1101);
            finish();
        }
    }

    /**
     * Finishes after launching the summary, so back from the summary does not return to the
     * wheels.
     */
    private void openWorkoutSummary() {
        // Show summary.
        WorkoutSummaryActivity.launch(this, workoutRun.getWorkoutIndex(), freeRun);
        finish();
    }

    /**
     * Restores a saved distance onto the wheels.
     */
    private void updateWheelsFromDistance() {
        // Clamped again so that "%.2f" cannot round up to "20.00", which the first wheel cannot
        // show.
        if (enteredDistance > 19.99) {
            enteredDistance = 19.99;
        }

        // Format the entered distance with two decimals.
        String distText = String.format(Locale.US, "%.2f", enteredDistance);
        int whole = 0, tens = 0, hundreds = 0;

        // Check that the saved distance is a valid range (ie: 0.00 - 19.99 => 4+ chars)
        if (distText.length() >= 4 && distText.indexOf(".") > 0) {
            int index = distText.indexOf(".");

            whole = Integer.parseInt(distText.substring(0, index));
            tens = Integer.parseInt(distText.substring(index + 1, index + 2));
            hundreds = Integer.parseInt(distText.substring(index + 2, index + 3));
        }

        setDistanceText(0, "" + whole);
        setDistanceText(1, "" + tens);
        setDistanceText(2, "" + hundreds);

        setWheelValue(0, whole);
        setWheelValue(1, tens);
        setWheelValue(2, hundreds);
    }

    /**
     * Safer wrapper for distanceTextViews.setText()
     */
    private void setDistanceText(int index, String text) {
        if (index < distanceTextViews.size()) {
            ((TextView) distanceTextViews.get(index)).setText(text);
        }
    }

    /**
     * Safer wrapper for set wheel value
     */
    private void setWheelValue(int wheel, int value) {
        // Accepts 0–19 for every wheel. The decimal wheels only receive single digits here,
        // because they come from formatted text.
        if (wheel < wheelViews.size() && value >= 0 && value <= 19) {
            ((WheelView) wheelViews.get(wheel)).setCurrentItem(value);
        }
    }

    private void setupWheels() {
        WheelView pointWheel = findViewById(R.id.wheelPoint);

        // The point wheel has a single "." item and is never read; it only separates the whole and
        // decimal wheels.
        ArrayWheelAdapter pointAdapter = new ArrayWheelAdapter(this, new String[]{"."});
        pointAdapter.setItemResource(R.layout.view_distance_wheel_text);
        pointAdapter.setItemTextResource(R.id.text);

        pointWheel.setViewAdapter(pointAdapter);
        pointWheel.setCurrentItem(0);

        // Only index 0 gets the 0–19 adapter; the two decimal wheels get 0–9.
        for (int i = 0; i < wheelViews.size(); i++) {
            if (i == 0) {
                ((WheelView) wheelViews.get(i)).setViewAdapter(createWheelAdapter(true));
            } else {
                ((WheelView) wheelViews.get(i)).setViewAdapter(createWheelAdapter(false));
            }
        }
    }

    private void attachWheelListeners() {
        for (int i = 0; i < wheelViews.size(); i++) {
            final int index = i;
            ((WheelView) wheelViews.get(i)).addChangingListener(
                    new OnWheelChangedListener() {
                        // newValue is an item index, which equals the shown digit because every
                        // adapter starts at 0.
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            ((TextView) distanceTextViews.get(index)).setText(String.valueOf(newValue));
                        }
                    }
            );
        }
    }
}
