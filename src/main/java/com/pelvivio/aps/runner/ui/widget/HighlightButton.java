/*
 * Text view styled as a button whose text colour and background follow a trainer. The trainer is
 * taken from the application at construction and can be replaced through setTrainer. The
 * background drawable is looked up by name as bkg_highlight_btn_ plus the trainer id. If that name
 * does not resolve, the same pattern is tried with the default trainer id from string resources.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

/**
 * 自动根据教练设置背景和文字颜色
 * 背景资源 drawable/bkg_highlight_btn_xxx
 */
public class HighlightButton extends AppCompatTextView {

    protected Context context;

    private String trainerId;


    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setTrainer(RunnerAndroidApplication.getInstance().getTrainer());
    }

    public void setTrainer(Trainer trainer) {
        // A null trainer leaves the current colour and background unchanged.
        if (trainer == null) {
            return;
        }
        trainerId = trainer.getId();
        this.setTextColor(context.getResources().getColor(
                trainer.getTrainerResource().getColorText()));
        // For a trainer with id abc, the name looked up is bkg_highlight_btn_abc in this app's
        // package.
        int resource =
                context.getResources().getIdentifier(String.format("bkg_highlight_btn_%s", trainer.getId()), "drawable",
                        context.getPackageName());
        // getIdentifier returns 0 when the drawable is missing
        if (resource <= 0) {
            resource = context.getResources().getIdentifier(String.format("bkg_highlight_btn_%s",
                    context.getResources().getString(R.string.default_trainer_id)), "drawable",
                    context.getPackageName());
        }
        // If the default name does not resolve either, resource is still 0, and
        // setBackgroundResource(0) clears the background.
        this.setBackgroundResource(resource);
    }
}
