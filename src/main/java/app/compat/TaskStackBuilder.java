package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds a synthetic back stack of intents and starts it as a new task.
 */
public final class TaskStackBuilder implements Iterable<Intent> {

    /**
     * A class that can provide the parent activity intent for navigating "up". It is used
     * by {@link TaskStackBuilder#addParentStack(Activity)}.
     */
    public interface ParentIntentProvider {
        /**
         * Returns the parent intent of this activity intent, or null to fall back to the
         * parent declared for the activity.
         *
         * @return the intent that should be used to navigate up this activity.
         */
        Intent getParentIntent();
    }

    /**
     * Kept in launch order: index 0 becomes the root of the new task and the last entry is the
     * activity shown on top.
     */
    private final ArrayList<Intent> intents = new ArrayList<>();
    private final Context context;

    private TaskStackBuilder(Context context) {
        this.context = context;
    }

    /**
     * Create a new TaskStackBuilder object.
     *
     * @param sourceContext Source Context used to start the activities.
     * @return a new TaskStackBuilder
     */
    public static TaskStackBuilder create(Context sourceContext) {
        return new TaskStackBuilder(sourceContext);
    }

    /**
     * Add the contents of an Intent to the task stack. This Intent is used to create a new Activity
     * on the top of the task.
     *
     * @param intent The intent to add to the task stack
     * @return This TaskStackBuilder for method chaining
     */
    public TaskStackBuilder addNextIntent(Intent intent) {
        intents.add(intent);
        return this;
    }

    /**
     * Add the synthetic parent stack of an activity to the task stack. If the target activity
     * implements {@link ParentIntentProvider}, the parent defined by that will be used.
     * Otherwise, {@link NavUtils#getParentActivityIntent(Activity)} is used to
     * determine the correct Intent to add.
     *
     * @param sourceActivity Source activity.
     * @return This TaskStackBuilder for method chaining.
     */
    public TaskStackBuilder addParentStack(Activity sourceActivity) {
        // A parent intent from the activity itself takes priority. NavUtils is consulted only when
        // the activity does not provide one or returns null.
        Intent parent = sourceActivity instanceof ParentIntentProvider
                ? ((ParentIntentProvider) sourceActivity).getParentIntent()
                : null;
        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }
        if (parent != null) {
            // We have the actual parent intent URI, so add the intermediate ones
            ComponentName target = parent.getComponent();
            // An intent without an explicit component is resolved through the package manager so
            // its own ancestors can be looked up.
            if (target == null) {
                target = parent.resolveActivity(context.getPackageManager());
            }
            // Ancestors are added before the parent itself, which keeps the list ordered from root
            // to parent.
            addParentStackForComponent(target);
            addNextIntent(parent);
        }
        return this;
    }

    /**
     * Add the chain of parents of the given Activity class to the task stack.
     *
     * @param sourceActivityComponentName The Activity to add the parent stack for
     * @return This TaskStackBuilder for method chaining
     */
    public TaskStackBuilder addParentStackForComponent(ComponentName sourceActivityComponentName) {
        // Every ancestor is inserted at this fixed index, so each deeper ancestor ends up in front
        // of its child. Example: parent B with grandparent A on an empty list gives [B], then [A,
        // B].
        final int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(context, sourceActivityComponentName);
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component is reported as an unchecked IllegalArgumentException, so
            // callers need no checked-exception handling.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public Iterator<Intent> iterator() {
        // Iterates the builder's live list, so removing through this iterator changes what gets
        // started.
        return intents.iterator();
    }

    /**
     * Start the task stack constructed by this builder. The Intents will be launched from within
     * the context given to {@link #create(Context)}.
     *
     * Launched Intents will have {@link Intent#FLAG_ACTIVITY_TASK_ON_HOME} set.
     */
    public void startActivities() {
        startActivitiesWithOptions(null);
    }

    /**
     * Start the task stack constructed by this builder. The Intents will be launched from within
     * the context given to {@link #create(Context)}.
     *
     * Launched Intents will have {@link Intent#FLAG_ACTIVITY_TASK_ON_HOME} set.
     *
     * @param options Additional options for how the Activity should be started,
     *                or null to use the default options.
     */
    public void startActivitiesWithOptions(Bundle options) {
        // At least one intent is required, because index 0 receives the new-task flags.
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }
        Intent[] intentArray = intents.toArray(new Intent[0]);
        // Copies the root intent before adding flags, so the stored intent stays unchanged and the
        // builder can be started again. Only the root gets the clear-task and task-on-home flags.
        intentArray[0] = new Intent(intentArray[0])
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if (!ContextCompat.startActivities(context, intentArray, options)) {
            // we couldn't start the whole stack, so start only the top activity in a new task
            Intent topIntent = new Intent(intentArray[intentArray.length - 1]);
            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(topIntent);
        }
    }
}
