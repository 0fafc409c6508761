/*
 * Text view whose text colour is set to the trainer's highlight colour, once from the
 * application's current trainer at construction and again on each setTrainer call.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;

/**
 * 自动为文字根据教练设置颜色
 */
public class HighlightTextView extends AppCompatTextView {

    protected Context context;

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setTrainer(RunnerAndroidApplication.getInstance().getTrainer());
    }

    public void setTrainer(Trainer trainer) {
        if (trainer == null) {
            // A null trainer keeps whatever colour is already set, including one from XML
            // attributes.
            return;
        }
        // Only the text colour changes; the trainer's colour resource id is resolved through the
        // stored context.
        this.setTextColor(context.getResources().getColor(trainer.getTrainerResource().getColorHighlight()));
    }
}
