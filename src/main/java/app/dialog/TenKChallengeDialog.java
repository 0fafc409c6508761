/*
 * Builds the prompt on the dialog_10k_challenge layout and wires its no_thanks and install_10k
 * views. Factory and createFactories expose it as a single-entry TaskQueue under the task name
 * Get10KDialog, which is not the class name.
 */
package app.dialog;

import app.dialog.ActionParams;
import app.dialog.DialogListenerFactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ActivityTask;
import app.tasks.Task;
import app.tasks.TaskQueue;

/**
 * Dialog that links to the store page of the fixed package "com.pelvivio.aps.tenk". Both of its
 * buttons end by dismissing it.
 */
public class TenKChallengeDialog extends ActivityTask {

    public TenKChallengeDialog(Activity activity, int id, ActionParams params) {
        super(activity, id, R.layout.dialog_10k_challenge, R.id.btn_close, params, null);
    }

    /**
     * Each call builds a new Factory and a new queue holding only it.
     */
    public static TaskQueue createFactories() {
        List<Task> factories = new ArrayList<>();
        factories.add(new Factory());
        return new TaskQueue(factories);
    }

    private void onNoThanksClicked(View view) {
        dismiss();
    }

    /**
     * The URI is the active_app_detail_page string with a fixed package literal appended.
     * RateUsDialog instead appends the running app's own package name. The root view captured in
     * bindViews supplies the Context for both the string lookup and the launch.
     */
    private void onInstallClicked(View view, View clicked) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getContext().getString(R.string.active_app_detail_page) + "com.pelvivio.aps.tenk"));
        view.getContext().startActivity(intent);
        dismiss();
    }

    @Override
    public void bindViews(View view) {
        view.findViewById(R.id.no_thanks).setOnClickListener(clicked -> onNoThanksClicked(clicked));
        view.findViewById(R.id.install_10k).setOnClickListener(clicked -> onInstallClicked(view, clicked));
    }

    public static class Factory extends Task {

        public Factory() {
            name = "Get10KDialog";
        }

        @Override
        public ActivityTask createActivityTask(Activity activity) {
            return new TenKChallengeDialog(activity, id, new DialogListenerFactory.Builder().build());
        }
    }
}
