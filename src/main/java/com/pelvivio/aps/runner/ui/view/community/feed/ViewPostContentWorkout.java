/*
 * Shows one workout in a post: its name, its distance with a unit label, its elapsed time and its
 * pace. init inflates the layout, sets vertical orientation and keeps the five text views.
 * setWorkout fills them in. It reads the distance unit from preferences on every call, so a change
 * to that setting shows up the next time a workout is set.
 */
package com.pelvivio.aps.runner.ui.view.community.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.utils.DistanceUnit;
import app.utils.UnitConverter;

import com.pelvivio.aps.runner.model.data.feed.PostWorkout;
import com.pelvivio.aps.tenk.R;

import java.util.Locale;

public class ViewPostContentWorkout extends LinearLayout {
    private Context context;

    private TextView nameView;
    private TextView distanceView;
    private TextView distanceUnitView;
    private TextView timeView;
    private TextView paceView;

    public ViewPostContentWorkout(Context context) {
        super(context);
        init(context);
    }

    public ViewPostContentWorkout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_post_content_workout, this);

        setOrientation(LinearLayout.VERTICAL);
        nameView = findViewById(R.id.textViewWorkoutName);
        distanceView = findViewById(R.id.textViewWorkoutDistance);
        distanceUnitView = findViewById(R.id.textViewWorkoutDistanceUnit);
        timeView = findViewById(R.id.textViewWorkoutTime);
        paceView = findViewById(R.id.textViewWorkoutPace);
    }

    /**
     * A null workout returns early and leaves the text from the previous call.
     */
    public void setWorkout(PostWorkout workout) {
        if (workout == null) {
            return;
        }

        nameView.setText(workout.getWorkoutName());

        // The label is the mile string for imperial units and the km string for any other unit.
        boolean imperialUnits = DistanceUnit.fromPreferences(getContext()) == DistanceUnit.IMPERIAL;
        String paceUnit = imperialUnits ? getContext().getString(R.string.info_distance_unit_mile) : getContext().getString(R.string.info_distance_unit_km);
        distanceUnitView.setText(paceUnit);

        // The distance goes through convertToMetric with the imperial flag. It is then printed
        // with one decimal in Locale.US, so the decimal separator is always a dot; for example
        // 5.26 prints as "5.3".
        double distance = UnitConverter.convertToMetric(imperialUnits, workout.getDistance());
        distanceView.setText(String.format(java.util.Locale.US, "%.1f", distance));

        // The duration is treated as milliseconds and cut down to whole seconds. For example,
        // 3,725,400 ms gives 3725 s, which is 62 min and 5 s, shown as "62:05". Minutes are not
        // wrapped into hours.
        long duration = workout.getDuration();
        duration /= 1000;
        int minutes = (int) (duration / 60);
        int seconds = (int) (duration - 60 * minutes);
        timeView.setText(String.format(java.util.Locale.US, "%02d:%02d", minutes, seconds));

        // The pace is treated as seconds. For example, 330.7 gives 5 minutes and (int)(330.7 % 60)
        // = 30 seconds, shown as "05:30". Values below 0.005 or at 60000 and above show "00:00".
        // NaN fails both comparisons and also shows "00:00".
        double pace = UnitConverter.convertFromMetric(imperialUnits, workout.getPace());
        if (pace < 60000 && pace >= 5e-3) {
            minutes = (int) (pace / 60d);
            seconds = (int) (pace % 60d);
            paceView.setText(String.format(java.util.Locale.US, "%02d:%02d", minutes, seconds));
        } else {
            paceView.setText("00:00");
        }
    }
}
