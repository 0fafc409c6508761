/*
 * Lists the exercises of one repeated group in a RecyclerView and marks how many times the group
 * repeats. setGroup takes a CycleDetector result and sets the repeat badge from its cycle length.
 * It then builds the list from the cycle's exercises, with an optional entry before and after, and
 * hands it to the adapter created at construction.
 */
package com.pelvivio.aps.runner.ui.widget.workout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.CycleDetector;
import app.utils.DensityUtils;

import com.pelvivio.aps.runner.model.data.plan.Exercise;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapters.ExerciseAdapter;

/**
 * The list of expanded exercises in a group
 */
public class WidgetExerciseGroup extends RelativeLayout {
    private View repeatView;
    private TextView repeatTimesText;

    private RecyclerView recyclerView;
    private ExerciseAdapter adapter;

    public WidgetExerciseGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetExerciseGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_exercise_group, this);

        repeatView = findViewById(R.id.view_repeat);
        repeatTimesText = (TextView) findViewById(R.id.tv_repeat_times);

        // Set recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A LinearLayoutManager is vertical by default, so the exercises stack one per row.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExerciseAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the repeat icon and repeat times when greater than 0
     */
    private void updateRepeatTimes(int repeatTimes) {
        // A repeat count of zero or less hides the badge and widens the right padding from
        // dpToPx(12) to dpToPx(50); the left padding is dpToPx(40) either way.
        if (repeatTimes > 0) {
            recyclerView.setPadding(DensityUtils.dpToPx(40), 0, DensityUtils.dpToPx(12), 0);
            repeatView.setVisibility(View.VISIBLE);
            repeatTimesText.setText(String.valueOf(repeatTimes));
        } else {
            recyclerView.setPadding(DensityUtils.dpToPx(40), 0, DensityUtils.dpToPx(50), 0);
            repeatView.setVisibility(View.GONE);
        }
    }

    public void setGroup(CycleDetector.CycleResult cycleResult) {
        updateRepeatTimes(cycleResult.getCycleLength());
        // A new list, so inserting the outer entries leaves the result's own cycle list untouched.
        final List<Exercise> list = new ArrayList<>();
        list.addAll(cycleResult.getCycleList());
        // The exercises under keys 0 and 1 go before and after the cycle; get(0) boxes to an
        // Integer key. For example, cycle list [A, B] with {0: X, 1: Y} becomes [X, A, B, Y], and
        // a missing key just skips that end.
        final HashMap outerExercises = cycleResult.getCycle();
        if (outerExercises != null) {
            final Exercise entry = (Exercise) outerExercises.get(0);
            if (entry != null) {
                list.add(0, entry);
            }
            final Exercise afterEntry = (Exercise) cycleResult.getCycle().get(1);
            if (afterEntry != null) {
                list.add(afterEntry);
            }
        }
        adapter.setItems(list);
    }
}
