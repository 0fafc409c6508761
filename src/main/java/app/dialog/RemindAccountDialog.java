/*
 * Shows the dialog_remind_account layout with a single got_it action that dismisses it, and keeps
 * no state of its own. createFactories wraps one Factory in a TaskQueue.
 * Factory.createActivityTask builds the dialog from its inherited id and default
 * DialogListenerFactory params.
 */
package app.dialog;

import app.dialog.ActionParams;
import app.dialog.DialogListenerFactory;

import android.app.Activity;
import android.view.View;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ActivityTask;
import app.tasks.Task;
import app.tasks.TaskQueue;

public class RemindAccountDialog extends ActivityTask {

	public RemindAccountDialog(Activity activity, int id, ActionParams params) {
		super(activity, id, R.layout.dialog_remind_account, R.id.btn_close, params, null);
	}

	public static TaskQueue createFactories() {
		List<Task> factories = new ArrayList<>();
		factories.add(new Factory());
		return new TaskQueue(factories);
	}

	private void onGotItClicked(View view) {
		dismiss();
	}

	@Override
	public void bindViews(View view) {
		view.findViewById(R.id.got_it).setOnClickListener(clicked -> onGotItClicked(clicked));
	}

	/**
	 * Registered under the task name RemindAccountDialog; the id handed to the dialog is the one
	 * inherited from Task.
	 */
	public static class Factory extends Task {

		public Factory() {
			name = "RemindAccountDialog";
		}

		@Override
		public ActivityTask createActivityTask(Activity activity) {
			return new RemindAccountDialog(activity, id, new DialogListenerFactory.Builder().build());
		}
	}
}
