/*
 * Action button whose label and border take the current trainer's header color. Construction
 * inflates the button layout into this RelativeLayout, sizes and backs the label, then calls
 * updateTrainerColor, which records the trainer id it painted for. Callers can check
 * hasTrainerChanged and call updateTrainerColor again to repaint after the application's trainer
 * switches.
 */
package com.pelvivio.aps.runner.ui.widget.trainerStyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

public class TrainerColorActionButton extends RelativeLayout
{
    private Context    context;
    private TextView   labelView;
    /**
     * Id of the trainer whose color was last applied. Every updateTrainerColor call sets it, and
     * hasTrainerChanged compares against it.
     */
    private String     trainerId;
    
    public TrainerColorActionButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }
    
    public TrainerColorActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }
    
    public void setText(int resid) {
        labelView.setText(resid);
    }
    
    public void setText(CharSequence text) {
        labelView.setText(text);
    }
    
    private void initView(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;
        View.inflate(context, R.layout.view_action_button, this);
        
        labelView = (TextView) findViewById(R.id.text_view_label);
        // The label fills the width and takes its fixed height from the action_btn_height
        // dimension, whatever the inflated layout declares.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_btn_height));
        labelView.setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.bkg_action_btn_press);
        
        updateTrainerColor();
    }
    
    /**
     * Resolves the color from the application's current trainer on each call, so it follows
     * trainer switches.
     */
    private int getTrainerTextColor() {
        return ContextCompat.getColor(context, RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg());
    }
    
    /**
     * True when the application's trainer id differs from the one stored by the last
     * updateTrainerColor.
     */
    public boolean hasTrainerChanged() {
        return (!RunnerAndroidApplication.getInstance().getTrainer().getId().equals(trainerId));
    }
    
    public void updateTrainerColor() {
        trainerId = RunnerAndroidApplication.getInstance().getTrainer().getId();
        
        Drawable drawable = getResources().getDrawable(R.drawable.shape_action_btn_border_base);
        // Wrapping lets setTintList color the border shape with the trainer color on older
        // platform versions as well.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(getTrainerTextColor()));        
        labelView.setBackgroundDrawable(drawable);
        labelView.setTextColor(getTrainerTextColor());
    }
}
