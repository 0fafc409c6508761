package com.pelvivio.aps.runner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;

/**
 * The plan's progress bar on the Workout tab: one segment per workout, filled when the workout has
 * a completed run, the selected one drawn solid (-1 selects none).
 */
public class TrainingPlanProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean[] completed = new boolean[0];
    private int selectedIndex = -1;

    public TrainingPlanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlan(Activity activity, TrainingPlan plan) {
        completed = new boolean[plan == null ? 0 : plan.getWorkoutCount()];
        for (int i = 0; i < completed.length; i++) {
            completed[i] = plan.getWorkout(i).getCompletedWorkoutDataAmount() > 0;
        }
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = completed.length;
        if (n == 0) {
            return;
        }
        float gap = getHeight() / 4f;
        float width = (getWidth() - gap * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : completed[i] ? Color.argb(200, 255, 255, 255) : Color.argb(70, 255, 255, 255));
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
