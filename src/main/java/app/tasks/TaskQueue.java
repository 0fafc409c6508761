/*
 * An ordered list of tasks with a cursor that starts before the first one. TaskManager reads it
 * through hasNext and next, and completeByName rewinds it.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue
{
	private List	tasks;
	private int	position;

	public TaskQueue(List tasks)
	{
    	// Copies the list, so addAll never changes the caller's list.
    	this.tasks = new ArrayList(tasks);
		this.position = -1;
	}

	boolean hasNext()
	{
		return this.tasks!=null && (position+1)<this.tasks.size();
	}
	
	public TaskQueue addAll(TaskQueue other)
	{
		List tasks = other.tasks;
		
		this.tasks.addAll(tasks);
		return this;
	}

	Task next()
	{
		return (Task) tasks.get(++position);
	}
	
	public void completeByName(String taskname)
	{
		for (Task task:(List<Task>) tasks)
			if (task.name.equals(taskname))
			{
				task.setDone(true); break;
			}

		// Rewinds even when no name matched.
		position = -1;
	}
}
