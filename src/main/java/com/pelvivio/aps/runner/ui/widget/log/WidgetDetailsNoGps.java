/*
 * Shows a run's details without a map, adding a best-result badge when the run set a record. At
 * construction the badge background is tinted with the trainer's header colour and its text takes
 * the trainer's text colour. setBestWorkoutRun chooses the badge text or hides the badge, and
 * tapping a visible badge reveals its text for two seconds. getMapSnapshot draws the root view
 * into a bitmap with the distance editor hidden.
 */
package com.pelvivio.aps.runner.ui.widget.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

import androidx.core.content.ContextCompat;

public class WidgetDetailsNoGps extends AbsWidgetDetails {

    private View resultView;
    private TextView resultText;
    private ImageView resultBackground;

    public WidgetDetailsNoGps(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailsNoGps(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    int getLayoutRes() {
        return R.layout.widget_run_details_no_gps;
    }

    private void initViews() {
        resultView = findViewById(R.id.view_best_result);
        resultText = findViewById(R.id.tv_best_result);
        resultBackground = findViewById(R.id.iv_best_bg);

        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();

        int colorHeaderBkg = trainer.getTrainerResource().getColorHeaderBkg();
        // The header colour is resolved from its resource id before tinting; the text colour id is
        // resolved later, when it is applied.
        colorHeaderBkg = ContextCompat.getColor(RunnerAndroidApplication.getInstance(),colorHeaderBkg);
        int colorText = trainer.getTrainerResource().getColorText();

        Bitmap noGpsResult = BitmapFactory.decodeResource(RunnerAndroidApplication.getInstance().getResources(), R.drawable.ic_best_bg);
        BitmapTinter.tint(noGpsResult, resultBackground, colorHeaderBkg);
        resultText.setTextColor(getResources().getColor(colorText));
    }

    private void onResultClick(View view) {
        showResultTemporarily();
    }

    /**
     * Runs after the 2-second delay and makes the badge clickable again so it can be tapped once
     * more.
     */
    private void hideResultText() {
        resultText.setVisibility(GONE);
        resultView.setClickable(true);
    }

    private void showBestResult(String bestText) {
        resultText.setText(bestText);
        resultView.setVisibility(VISIBLE);
        resultView.setOnClickListener((v) -> onResultClick(v));
        resultView.setClickable(true);
    }

    private void showResultTemporarily() {
        // Clicks are disabled while the text shows, so repeated taps cannot queue extra hide
        // callbacks.
        resultView.setClickable(false);
        resultText.setVisibility(VISIBLE);
        resultText.postDelayed(() -> hideResultText(), 2000);
    }

    @Override
    public void setBestWorkoutRun(WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun) {
        // The text is hidden on every update, so a new best result shows only the badge until it
        // is tapped.
        resultText.setVisibility(View.GONE);
        if (WorkoutRunPresenter.BestWorkoutRun.BEST_PACE == bestWorkoutRun) {
            showBestResult(getStringRes(R.string.log_best_pace));
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE_AND_PACE == bestWorkoutRun) {
            showBestResult(getStringRes(R.string.log_best_pace_and_distance));
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE == bestWorkoutRun) {
            showBestResult(getStringRes(R.string.log_best_distance));
        } else {
            // Any other value, null included, hides the badge entirely.
            resultView.setVisibility(View.GONE);
        }
    }

    @Override
    public Bitmap getMapSnapshot() {
        // Hides the distance editor so it is absent from the bitmap, then restores it after
        // drawing.
        setDistanceEditVisible(false);

        ViewGroup content = findViewById(R.id.view_root);
        int width = content.getWidth();
        int height = content.getHeight();

        // The root view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap snapshot = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(snapshot);
        content.layout(0, 0, content.getRight(), height);
        content.draw(canvas);
        setDistanceEditVisible(true);
        return snapshot;
    }


}
