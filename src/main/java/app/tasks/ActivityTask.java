/*
 * A popup that tells one optional listener when it is dismissed. TaskManager uses that listener to
 * drop the pending entry and move on to the next task.
 */
package app.tasks;

import android.app.Activity;

import app.dialog.ActionParams;
import app.dialog.ActionPopup;

public abstract class ActivityTask extends ActionPopup
{
	private CompletionListener completionListener;

	public ActivityTask(Activity activity, int actionId, int layoutId, int cancelId, ActionParams params, Object userData)
	{
		super(activity, actionId, layoutId, cancelId, params, userData);
	}

	/**
	 * Runs on each dismissal. With no listener set, it does nothing.
	 */
	@Override
	public void onDismissed() {
		if (completionListener!=null)
			completionListener.onComplete();
	}

	/**
	 * Replaces any earlier listener and returns this, so show() can be chained on the result.
	 */
	public ActivityTask setCompletionListener(CompletionListener listener)
	{
		this.completionListener = listener; return this;
	}

	public interface CompletionListener
	{
		void onComplete();
	}
}
