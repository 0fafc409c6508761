/*
 * Progress bar whose indeterminate spinner is tinted with a trainer's header color. Construction
 * applies the application's current trainer, and applyTrainerColor can be called later to recolor
 * it for another trainer.
 */
package com.pelvivio.aps.runner.ui.widget.trainerStyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;

public class TrainerColorProgressBar extends ProgressBar
{
    protected Context context;

    public TrainerColorProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public TrainerColorProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;
        this.applyTrainerColor(RunnerAndroidApplication.getInstance().getTrainer());
    }

    public void applyTrainerColor(Trainer trainer)
    {
        // A null trainer falls back to the application's current one, so applyTrainerColor(null)
        // refreshes to that trainer.
        if (trainer == null)
        {
            trainer = RunnerAndroidApplication.getInstance().getTrainer();
        }

        // Only the indeterminate tint is set; determinate progress drawing keeps its theme color.
        setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(trainer.getTrainerResource().getColorHeaderBkg())));
    }
}
