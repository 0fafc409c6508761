/*
 * Shows the figures of a finished workout (time, distance, calories and notes) in a layout that
 * the subclass picks through getLayoutRes. That layout is inflated once during construction; after
 * that, callers fill it through the setters and wire its actions through the listener setters.
 * Empty values fall back to placeholder text, or for calories to a weight-required prompt.
 * setHasGps switches between the map and no-map panels and records the flag in hasGps, which
 * subclasses read in bindFragments and setWorkoutRun; both of those do nothing here.
 */
package com.pelvivio.aps.runner.ui.widget.workout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;

/**
 * The workout summary to be displayed after a workout is completed.
 */
public abstract class AbsWidgetSummary extends LinearLayout {
    /**
     * Read by subclasses to decide whether a map is bound and fed. It stays false until setHasGps
     * is called, so that call has to come first.
     */
    protected boolean hasGps = false;
    private View focusView;
    private View shareOptionView;
    private TextView shareOptionText;
    private ImageView shareOptionIcon;

    private View logActionView;

    private EditText notesEdit;
    private TextView totalTimeView;
    private TextView totalDistanceView;
    private TextView totalDistanceUnitView;
    private TextView caloriesView;
    private TextView caloriesUnitView;

    private View editTotalDistanceView;

    private View caloriesValueView;
    private View caloriesWeightRequiredView;

    private View mapContainer;
    private View noMapView;

    public AbsWidgetSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWidgetSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the superclass constructor, so getLayoutRes is called before any subclass
        // field initializer or constructor body has run; it must return its value without relying
        // on subclass state.
        initViews(context);
    }

    private String getResourceString(int res) {
        return getResources().getString(res);
    }

    /**
     * Visibility and listener change together, and hiding passes a null listener so the hidden
     * view keeps no click handler.
     */
    private void updateShareOption(boolean show, OnClickListener onClickListener) {
        shareOptionView.setVisibility(show ? VISIBLE : GONE);
        shareOptionView.setOnClickListener(onClickListener);
    }

    public void bindFragments(FragmentManager fragmentManager) {
    }

    public void hideShareOption() {
        updateShareOption(false, null);
    }

    protected void initViews(Context context) {
        // Attaches the subclass layout directly to this view, so every lookup below searches that
        // layout. Each id must exist there, because the setters use these views without null
        // checks.
        inflate(context, getLayoutRes(), this);

        focusView = findViewById(R.id.view_focus);
        shareOptionView = findViewById(R.id.view_share_option);
        shareOptionText = (TextView) findViewById(R.id.tv_share_option);
        shareOptionIcon = (ImageView) findViewById(R.id.iv_share_option);
        logActionView = findViewById(R.id.action_log);

        notesEdit = (EditText) findViewById(R.id.et_notes);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        totalDistanceView = (TextView) findViewById(R.id.tv_total_distance);
        totalDistanceUnitView = (TextView) findViewById(R.id.tv_total_distance_unit);
        caloriesView = (TextView) findViewById(R.id.tv_calories);
        caloriesUnitView = (TextView) findViewById(R.id.tv_calories_unit);

        editTotalDistanceView = findViewById(R.id.action_total_distance_edit);
        caloriesValueView = findViewById(R.id.view_value_calories);
        caloriesWeightRequiredView = findViewById(R.id.tv_calories_weight_required);

        mapContainer = findViewById(R.id.layout_map);
        noMapView = findViewById(R.id.layout_no_map);
    }

    public void setCalories(String calories, String unit) {
        // Null or empty calories swap the number for the weight-required view, which
        // setActionEditWeightListener makes clickable. For example, "" hides caloriesValueView and
        // shows the prompt, while "320" does the reverse; the unit text is set in both cases.
        if (TextUtils.isEmpty(calories)) {
            caloriesValueView.setVisibility(GONE);
            caloriesWeightRequiredView.setVisibility(VISIBLE);
        } else {
            caloriesWeightRequiredView.setVisibility(GONE);
            caloriesValueView.setVisibility(VISIBLE);
            caloriesView.setText(calories);
        }
        caloriesUnitView.setText(unit);
    }

    public void setShareOptionContent(String text, int iconRes) {
        shareOptionText.setText(text);
        shareOptionIcon.setImageResource(iconRes);
    }

    abstract int getLayoutRes();

    public String getNotes() {
        return notesEdit.getText().toString();
    }

    public void setTotalDistance(String distance, String unit) {
        // Null or empty distance shows the workout_default_value string instead, so the field
        // never appears blank.
        totalDistanceView.setText(TextUtils.isEmpty(distance) ? getResourceString(R.string.workout_default_value) : distance);
        totalDistanceUnitView.setText(unit);
    }

    public void showShareOption(OnClickListener onClickListener) {
        updateShareOption(true, onClickListener);
    }

    public void setActionEditTotalDistanceListener(OnClickListener onClickListener) {
        editTotalDistanceView.setOnClickListener(onClickListener);
    }

    public void setActionEditWeightListener(OnClickListener onClickListener) {
        caloriesWeightRequiredView.setOnClickListener(onClickListener);
    }

    public void setActionLogWorkoutListener(OnClickListener onClickListener) {
        logActionView.setOnClickListener(onClickListener);
    }

    /**
     * The flag is stored before the panels switch. WidgetSummary binds its map only if this was
     * true when bindFragments ran.
     */
    public void setHasGps(final boolean hasGps) {
        this.hasGps = hasGps;
        mapContainer.setVisibility(hasGps ? VISIBLE : GONE);
        noMapView.setVisibility(hasGps ? GONE : VISIBLE);
    }

    public void setNotes(String notes) {
        notesEdit.setText(notes);
    }

    public void setTotalTime(String time) {
        // Same fallback as distance, but with the time placeholder string.
        totalTimeView.setText(TextUtils.isEmpty(time) ? getResourceString(R.string.workout_default_time_value) : time);
    }

    /**
     * Does nothing here; subclasses override it to pass the run to whatever they display.
     */
    public void setWorkoutRun(final WorkoutRun workoutRun) {
    }
}
