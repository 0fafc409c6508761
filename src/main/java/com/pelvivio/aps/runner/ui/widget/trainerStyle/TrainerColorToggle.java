package com.pelvivio.aps.runner.ui.widget.trainerStyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

/**
 * Custom ImageView toggle with trainer-colored state.  Same functionality as an android ToggleButton, but with the ability to have a tinted image 
 * when the toggle is active, depending on which trainer has been assigned to this instance of the widget.  Set On or Off state via setChecked()
 */

public class TrainerColorToggle extends AppCompatImageView implements Checkable
{
	private boolean checked = false;
	/**
	 * Stays false until the first applyIcon call. While false, setChecked redraws even when the
	 * state is unchanged. That lets the initial setChecked(false) draw the off icon.
	 */
	private boolean boundToTrainer = false;
	
    private OnCheckedChangeListener checkedListener;
    private OnClickListener clickListener;
	
	public TrainerColorToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}
	
	public TrainerColorToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}
	
	private void initState() 
	{
	    // init with default Toggle state
	    setChecked(checked);
	    
	    // Ensure TrainerColorToggle handles click first before invoking any listener that was setup for the ImageView
	    super.setOnClickListener(view -> handleClick(view));
	}
	
	/**
	 * Toggles before calling the client's listener, so that listener already sees the new
	 * isChecked value.
	 */
	private void handleClick(View view) {
        this.toggle();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
	}
	
	public void refreshIcon()
	{
	    applyIcon(null);
	}
	
	/**
	 * Sets boundToTrainer, which turns on setChecked's unchanged-state shortcut. A null trainer
	 * means the application's current trainer.
	 */
	public void applyIcon(Trainer trainer) 
	{
	    boundToTrainer = true;
	    
	    if (trainer == null) {
	        trainer = RunnerAndroidApplication.getInstance().getTrainer();
	    }

        // The on icon is decoded and tinted again on every call. The off icon is a fixed resource
        // and is never tinted.
        if (checked)
	    {
	        int color = getContext().getResources().getColor(trainer.getTrainerResource().getColorHeaderBkg());
	        setImageBitmap(BitmapTinter.tint(BitmapTinter.decodeResource(getContext(), R.drawable.ic_toggle_on_base), color));
	    } else {
	        setImageResource(R.drawable.ic_toggle_off);
	    }
	}
	
	// implements Checkable interface
    /**
     * Returns the current checked state of the view.
     *
     * @return True if the view is currently checked, false otherwise.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes the checked state of this TrainerColorToggle.
     *
     * @param checked the new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        
        // After the first bind, setting the same state does nothing: no redraw and no listener
        // callback.
        if (boundToTrainer && (this.checked == checked)) {
            return;
        }
        
        this.checked = checked;
        // refreshIcon uses the application's current trainer, not a trainer passed earlier to
        // applyIcon.
        refreshIcon();
        
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this.checked);
        }
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only stored. The view's real click listener stays handleClick, which toggles and then
        // calls this one.
        clickListener = listener;
    }
    
    /**
     * Interface definition for a callback to be invoked when the checked state
     * of the toggle changed.
     */
    public static interface OnCheckedChangeListener 
    {

        /**
         * Called when the checked state of the toggle has changed.
         *
         * @param isChecked The new checked state.
         */
        void onCheckedChanged(boolean isChecked);
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }
}
