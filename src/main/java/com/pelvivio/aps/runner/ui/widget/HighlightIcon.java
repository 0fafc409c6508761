/*
 * Image view that recolours its own bitmap drawable with the trainer's highlight colour. It does
 * this once at construction from the application's current trainer, and again on every setTrainer
 * call.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;

import app.utils.BitmapTinter;

/**
 * 按教练高亮颜色显示本地icon
 */
public class HighlightIcon extends AppCompatImageView {

    protected Context context;

    public HighlightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighlightIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setTrainer(RunnerAndroidApplication.getInstance().getTrainer());
    }

    public void setTrainer(Trainer trainer) {
        if (trainer == null) {
            // A null trainer leaves the image as it is.
            return;
        }

        int color = context.getResources().getColor(trainer.getTrainerResource().getColorHighlight());

        // The drawable from XML attributes is already set by the super constructor, so init can
        // tint it; it is read as a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

        // A drawable without a bitmap is left untinted.
        if (bitmap != null) {
            BitmapTinter.tintBitmap(bitmap, this, color);
        }
    }
}
