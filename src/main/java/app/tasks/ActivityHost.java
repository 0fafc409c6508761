/*
 * Supplies TaskManager with an activity and the key selecting its queue.
 */
package app.tasks;

import android.app.Activity;

public interface ActivityHost
{
	Activity getActivity2();
	String getKey();
}
