/*
 * Runs a chain of popups for each activity. A static table maps activity class names to
 * TaskQueues, and start dismisses any popup still showing for that key before advance walks the
 * queue. runTask shows the popup of a task whose done flag is set and clears the flag; the popup's
 * listener then advances once it is dismissed, and tasks without the flag are skipped.
 * completeTask sets a task's flag and rewinds its queue, so a later start begins again from the
 * first task.
 */
package app.tasks;

import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;

import java.util.HashMap;
import java.util.Map;

import app.dialog.KeyFeaturesDialog;
import app.dialog.RateUsDialog;
import app.dialog.RemindAccountDialog;
import app.dialog.RemindCommunityDialog;
import app.dialog.SignUpEventDialog;
import app.dialog.TenKChallengeDialog;

abstract public class TaskManager
{
	/**
	 * Maps activity class name to TaskQueue and is filled once below; a key that is not a class
	 * name in this table finds no queue.
	 */
	private static Map tasks;
   /**
    * Maps each key to the popup now shown for it; the entry is removed when that popup is
    * dismissed.
    */
   private static Map pendingTasks;

	static
	{
		pendingTasks = new HashMap();

		tasks = new HashMap();

		tasks.put(EditWeightActivity.class.getName(),
		          RemindAccountDialog.createFactories());

		// addAll appends into the first queue and returns it, so MainActivity's tasks run in this
		// listed order.
		tasks.put(MainActivity.class.getName(), RemindAccountDialog.createFactories()
		      .addAll(RemindCommunityDialog.createFactories())
		      .addAll(SignUpEventDialog.createFactories())
		      .addAll(RateUsDialog.createFactories())
		      .addAll(TenKChallengeDialog.createFactories())
      );

		tasks.put(WorkoutSummaryActivity.class.getName(), KeyFeaturesDialog.createFactories());
	}
	
	public static void start(int id, ActivityHost activityHost)
	{
		String key = activityHost.getKey();
		
		/* stop current task on activity */
		ActivityTask task = (ActivityTask)pendingTasks.get(key);
		if (task!=null && !task.isDismissed())
			task.dismiss();
		
		// The same id is stamped on every task run in this chain.
		advance(activityHost, id);
	}
	
	public static boolean isRunning(String key)
	{
		ActivityTask task = (ActivityTask)pendingTasks.get(key);
		return (task!=null && !task.isDismissed());
	}

	public static void advance(ActivityHost activityHost, int id)
	{
		String    key       = activityHost.getKey();
		TaskQueue taskQueue = (TaskQueue)tasks.get(key);

		// Once the cursor passes the last task, nothing runs until completeTask rewinds it.
		if (taskQueue!=null && taskQueue.hasNext())
		{
			Task task = taskQueue.next();
			task.id   = id;

			runTask(activityHost, id, task);
		}
	}
	
	/**
	 * The key must have a queue in the table.
	 */
	public static void completeTask(String key, String name)
	{
		((TaskQueue)tasks.get(key)).completeByName(name);
	}
	
	private static void runTask(ActivityHost activityHost, int id, Task task)
	{
		/* show the task's popup and continue with the next task once it is dismissed */
		if (task.isDone())
		{
			ActivityTask actionPopup = task.createActivityTask(activityHost.getActivity2());
			pendingTasks.put(activityHost.getKey(), actionPopup);
			// The listener keeps the host and id, so the chain continues on the same host after
			// dismissal.
			actionPopup.setCompletionListener(()->
			{
				pendingTasks.remove(activityHost.getKey()); advance(activityHost, id);
			}).show();
			
			// Keeps this task from showing again until completeTask sets the flag.
			task.setDone(false);
		}
		/* in some cases no task may require showing a dialog (like all info dialogs showed on the given visit)
		 * then just show next dialog in the stack */
		else
		{
			// Skipped tasks recurse straight into advance, one stack frame per skipped task.
			advance(activityHost, id);
		}
	}
}
