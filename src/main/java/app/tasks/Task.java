/*
 * A named, numbered unit of work whose done flag decides whether TaskManager shows its popup,
 * which each subclass builds.
 */
package app.tasks;

import android.app.Activity;

public abstract class Task
{
	protected String  name;
	protected int     id;
	protected boolean done;

	public boolean   isDone() { return done; }
	public void      setDone(boolean done) { this.done = done; };

	abstract public ActivityTask createActivityTask(Activity activity);

}
