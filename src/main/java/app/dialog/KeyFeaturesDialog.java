/*
 * Shows the dialog_key_features layout as an ActivityTask whose only wired action, the got_it
 * view, dismisses it. createFactories wraps a single Factory in a TaskQueue.
 * Factory.createActivityTask builds the dialog with the id it inherits from Task and default
 * params from DialogListenerFactory.Builder.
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

public class KeyFeaturesDialog extends ActivityTask {

    public KeyFeaturesDialog(Activity activity, int id, ActionParams params) {
        super(activity, id, R.layout.dialog_key_features, R.id.btn_close, params, null);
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
        // The clicked view is passed on but never used, so any click on got_it simply dismisses
        // the dialog.
        view.findViewById(R.id.got_it).setOnClickListener(clicked -> onGotItClicked(clicked));
    }

    public static class Factory extends Task {

        public Factory() {
            name = "KeyFeaturesDialog";
        }

        @Override
        public ActivityTask createActivityTask(Activity activity) {
            return new KeyFeaturesDialog(activity, id, new DialogListenerFactory.Builder().build());
        }
    }
}
