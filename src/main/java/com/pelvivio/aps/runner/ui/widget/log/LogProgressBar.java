/*
 * Draws a horizontal progress fill whose width is the bar's measured width times value over total,
 * with a background drawable chosen per trainer. setProgress stores the values, reapplies the
 * current trainer's drawable, and posts the width update so it runs after the view has been
 * measured.
 */
package com.pelvivio.aps.runner.ui.widget.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class LogProgressBar extends FrameLayout {
	private View progressView;

	private int progressValue;
	private int progressTotal;

	public LogProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.widget_logs_progress, this);

		progressView = findViewById(R.id.view_progress);
	}

	private void updateProgressWidth() {
		// A zero total would mean dividing by zero, so the fill is collapsed to width 0 instead.
		if (progressTotal == 0) {
			progressView.getLayoutParams().width = 0;
			progressView.requestLayout();
			return;
		}
		float ratio = (float) progressValue / (float) progressTotal;
		// For example, with a measured width of 300 px and progress 2 of 8, the ratio is 0.25 and
		// the width is 75 px; the int cast drops any fraction.
		int width = (int) (getMeasuredWidth() * ratio);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(layoutParams);

		progressView.invalidate();
	}

	public void setProgress(int progressValue, int progressTotal) {
		this.progressValue = progressValue;
		this.progressTotal = progressTotal;

		setTrainerId(RunnerAndroidApplication.getInstance().getTrainer().getId());

		post(this::updateProgressWidth);
	}

	public void setTrainerId(String trainerId) {
		// getIdentifier returns 0 when no drawable with this trainer's name exists, and the method
		// then retries with the default trainer id string.
		int progressDrawableRes = getContext().getResources().getIdentifier(
				String.format("shape_logs_ov_progress_%s", trainerId), "drawable",
				getContext().getPackageName());
		if (progressDrawableRes > 0) {
			progressView.setBackgroundResource(progressDrawableRes);
		} else {
			setTrainerId(this.getContext().getResources().getString(
					R.string.default_trainer_id));
		}
	}
}
