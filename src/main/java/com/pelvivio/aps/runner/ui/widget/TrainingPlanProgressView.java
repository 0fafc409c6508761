/*
 * Copies each workout's completion flag out of the plan in setPlan, and onDraw lays the dots out
 * from that array alone, so changes to the plan show only after setPlan runs again. Each dot is
 * centered in an equal slice of the padded width, and setSelectedIndex only moves the enlarged
 * dot.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;

/**
 * The plan's workouts as a row of dots: a completed workout (status 3) is filled, the others are
 * rings, and the selected one is drawn larger. An index of -1 selects none.
 */
public class TrainingPlanProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean[] completed = new boolean[0];
    private int selectedIndex = -1;

    public TrainingPlanProgressView(Context context) {
        super(context);
    }

    public TrainingPlanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlan(Activity activity, TrainingPlan plan) {
        int count = plan.getWorkoutCount();
        completed = new boolean[count];
        for (int i = 0; i < count; i++) {
            Workout workout = plan.getWorkout(i);
            // A null workout counts as not completed.
            completed[i] = workout != null && workout.getWorkoutStatus() == 3;
        }
        invalidate();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = completed.length;
        if (count == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // E.g. 300px of content width and 6 workouts give 50px slices, with centers at 25, 75 and
        // so on from the left padding.
        float step = width / count;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half of the smaller of half a slice and half the content height; e.g. slices of 50 and
        // content height 40 give min(25, 20) * 0.5 = 10, so even the selected dot at 16 still fits
        // both ways.
        float radius = Math.min(step / 2f, cy - getPaddingTop()) * 0.5f;
        float stroke = Math.max(1f, radius / 4f);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + step * i + step / 2f;
            float r = i == selectedIndex ? radius * 1.6f : radius;
            paint.setStyle(completed[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            // Rings shrink by half the stroke because the stroke is centered on the circle, so a
            // ring's outer edge lands at r, the same size as a filled dot.
            canvas.drawCircle(cx, cy, completed[i] ? r : r - stroke / 2f, paint);
        }
    }
}
