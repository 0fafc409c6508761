/*
 * Base view for a workout details panel. The constructor inflates the subclass's layout, looks up
 * the shared distance, time, calories, pace, notes, like and comment views, and tints the distance
 * edit icon. Callers then push preformatted strings through the setters, which show default
 * placeholders for empty values, and attach click listeners for the edit, like and comment
 * actions. The map snapshot, fragment manager, map callback and workout hooks are left to
 * subclasses.
 */
package com.pelvivio.aps.runner.ui.widget.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.widget.workout.MapFragment;
import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

import androidx.core.content.ContextCompat;

public abstract class AbsWidgetDetails extends LinearLayout {
	private TextView totalDistanceText;
	private TextView totalDistanceUnitText;
	private ImageView totalDistanceEditButton;
	private TextView totalRunDistanceText;
	private TextView totalRunDistanceUnitText;
	private TextView totalWalkDistanceText;
	private TextView totalWalkDistanceUnitText;

	private TextView totalTimeText;

	private TextView caloriesText;
	private TextView caloriesUnitText;
	private View caloriesValueView;
	private View caloriesWeightRequiredView;

	private TextView avgPaceText;
	private TextView avgPaceUnitText;
	private TextView avgRunPaceText;
	private TextView avgRunPaceUnitText;
	private TextView avgWalkPaceText;
	private TextView avgWalkPaceUnitText;

	private TextView notesText;

	private TextView likeNumberText;
	private TextView commentNumberText;
	private View likeButton;
	private View commentButton;

	/**
	 * Delegates with style 0; there is no Context-only constructor, so instances need an
	 * AttributeSet, as when inflated from XML.
	 */
	public AbsWidgetDetails(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsWidgetDetails(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// initViews runs inside this constructor, before any subclass field initialisers run, so
		// getLayoutRes overrides must not rely on subclass instance fields.
		initViews(context);
	}

	protected String getStringRes(int resId) {
		return getResources().getString(resId);
	}

	public abstract Bitmap getMapSnapshot();

	public void setFragmentManager(FragmentManager fragmentManager) {
		//implements in sub class if need
	}

	public void setAvgPace(String pace, String unit) {
		// TextUtils.isEmpty treats null and "" alike, so both show the default time placeholder;
		// the unit is set exactly as given.
		avgPaceText.setText(TextUtils.isEmpty(pace) ? getStringRes(R.string.workout_default_time_value)
			: pace);
		avgPaceUnitText.setText(unit);
	}

	public void setAvgRunPace(String pace, String unit) {
		avgRunPaceText.setText(TextUtils.isEmpty(pace) ? getStringRes(R.string.workout_default_time_value)
			: pace);
		avgRunPaceUnitText.setText(unit);
	}

	public void setAvgWalkPace(String pace, String unit) {
		avgWalkPaceText.setText(TextUtils.isEmpty(pace) ? getStringRes(R.string.workout_default_time_value)
			: pace);
		avgWalkPaceUnitText.setText(unit);
	}

	public void setBestWorkoutRun(WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun) {

	}

	/**
	 * The returned layout must contain every id looked up in initViews. findViewById returns null
	 * for a missing id, and the setter that uses that field then throws NullPointerException.
	 */
	abstract int getLayoutRes();

	public void setCalories(String cal, String unit) {
		// Empty or null calories swap the value view for the weight-required view, which is the
		// view that setActionEditWeightListener makes clickable; the unit text is updated in both
		// branches.
		if (TextUtils.isEmpty(cal)) {
			caloriesValueView.setVisibility(GONE);
			caloriesWeightRequiredView.setVisibility(VISIBLE);
		} else {
			caloriesWeightRequiredView.setVisibility(GONE);
			caloriesValueView.setVisibility(VISIBLE);
			caloriesText.setText(cal);
		}
		caloriesUnitText.setText(unit);
	}

	public void setCommentNumber(String num) {
		commentNumberText.setText(num);
	}

	protected void initViews(Context context) {
		inflate(context, getLayoutRes(), this);

		totalDistanceText = (TextView) findViewById(R.id.tv_total_distance);
		totalDistanceUnitText = (TextView) findViewById(R.id.tv_total_distance_unit);
		totalDistanceEditButton = (ImageView) findViewById(R.id.action_total_distance_edit);

		totalRunDistanceText = (TextView) findViewById(R.id.tv_total_run_distance);
		totalRunDistanceUnitText = (TextView) findViewById(R.id.tv_total_run_distance_unit);

		totalWalkDistanceText = (TextView) findViewById(R.id.tv_total_walk_distance);
		totalWalkDistanceUnitText = (TextView) findViewById(R.id.tv_total_walk_distance_unit);

		totalTimeText = (TextView) findViewById(R.id.tv_total_time);

		caloriesText = (TextView) findViewById(R.id.tv_calories);
		caloriesUnitText = (TextView) findViewById(R.id.tv_calories_unit);
		caloriesValueView = findViewById(R.id.view_value_calories);
		caloriesWeightRequiredView = findViewById(R.id.tv_calories_weight_required);

		avgPaceText = (TextView) findViewById(R.id.tv_avg_pace);
		avgPaceUnitText = (TextView) findViewById(R.id.tv_avg_pace_unit);

		avgRunPaceText = (TextView) findViewById(R.id.tv_avg_run_pace);
		avgRunPaceUnitText = (TextView) findViewById(R.id.tv_avg_run_pace_unit);

		avgWalkPaceText = (TextView) findViewById(R.id.tv_avg_walk_pace);
		avgWalkPaceUnitText = (TextView) findViewById(R.id.tv_avg_walk_pace_unit);

		notesText = (TextView) findViewById(R.id.tv_notes);
		likeNumberText = (TextView) findViewById(R.id.tv_like_number);
		commentNumberText = (TextView) findViewById(R.id.tv_comment_number);

		likeButton = findViewById(R.id.action_like);
		commentButton = findViewById(R.id.action_comment);

		// The highlight colour is taken from the current trainer of the application singleton, not
		// from this view's context or theme.
		int highlightColorRes = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHighlight();
		int colorHighlight = ContextCompat.getColor(RunnerAndroidApplication.getInstance(), highlightColorRes);
		// Decodes the base edit icon from the application resources and passes it, with the edit
		// button and the highlight colour, to BitmapTinter.tint.
		Bitmap bitmap = BitmapFactory.decodeResource(RunnerAndroidApplication.getInstance().getResources(), R.drawable.ic_edit_base);
		BitmapTinter.tint(bitmap, totalDistanceEditButton, colorHighlight);
	}

	public void setLikeNumber(String num) {
		likeNumberText.setText(num);
	}

	public void setNotes(String notes) {
		notesText.setText(notes);
	}

	public void setTotalDistance(String distance, String unit) {
		// Distances fall back to the plain default value string, while the time and pace fields
		// fall back to the default time string.
		totalDistanceText.setText(TextUtils.isEmpty(distance) ? getStringRes(R.string.workout_default_value) : distance);
		totalDistanceUnitText.setText(unit);
	}

	public void setTotalRunDistance(String distance, String unit) {
		totalRunDistanceText.setText(TextUtils.isEmpty(distance) ? getStringRes(R.string.workout_default_value) : distance);
		totalRunDistanceUnitText.setText(unit);
	}

	public void setTotalWalkDistance(String distance, String unit) {
		totalWalkDistanceText.setText(TextUtils.isEmpty(distance) ? getStringRes(R.string.workout_default_value) : distance);
		totalWalkDistanceUnitText.setText(unit);
	}

	public void setDistanceEditVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space, so the distance row does not shift
		// when editing is toggled.
		totalDistanceEditButton.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setMapCallback(MapFragment.SnapshotCallback callback) {
		//implements in sub classes if need
	}

	public void setActionCommentListener(OnClickListener listener) {
		commentButton.setOnClickListener(listener);
	}

	public void setActionEditNotesListener(OnClickListener listener) {
		// The notes text itself is the click target for editing notes, so no separate edit button
		// is involved.
		notesText.setOnClickListener(listener);
	}

	public void setActionEditTotalDistanceListener(OnClickListener listener) {
		totalDistanceEditButton.setOnClickListener(listener);
	}

	public void setActionEditWeightListener(OnClickListener listener) {
		caloriesWeightRequiredView.setOnClickListener(listener);
	}

	public void setActionLikeListener(OnClickListener listener) {
		likeButton.setOnClickListener(listener);
	}

	public void setTotalTime(String totalTime) {
		totalTimeText.setText(TextUtils.isEmpty(totalTime) ? getStringRes(R.string.workout_default_time_value)
				: totalTime);
	}

	/**
	 * Does nothing here, as does setBestWorkoutRun; any behaviour comes from a subclass override.
	 */
	public void setWorkoutRun(WorkoutRun workoutRun) {

	}
}
