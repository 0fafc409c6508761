/*
 * Shows the dialog_remind_community layout, dismissed by its got_it view, and owns a boolean
 * stored in default SharedPreferences under PREFERENCE_REMIND_COMMUNITY. The static getter and
 * setter let other code decide whether the reminder is wanted without creating the dialog. The
 * dialog itself neither reads nor writes that flag.
 */
package app.dialog;

import app.dialog.ActionParams;
import app.dialog.DialogListenerFactory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ActivityTask;
import app.tasks.Task;
import app.tasks.TaskQueue;

public class RemindCommunityDialog extends ActivityTask {

    public RemindCommunityDialog(Activity activity, int id, ActionParams params) {
        super(activity, id, R.layout.dialog_remind_community, R.id.btn_close, params, null);
    }

    public static TaskQueue createFactories() {
        List<Task> factories = new ArrayList<>();
        factories.add(new Factory());
        return new TaskQueue(factories);
    }

    private void onGotItClicked(View view) {
        dismiss();
    }

    /**
     * Returns false until setRemindCommunity stores true, because false is the default for a
     * missing key.
     */
    public static boolean shouldRemindCommunity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_REMIND_COMMUNITY", false);
    }

    public static void setRemindCommunity(Context context, boolean isRemind) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("PREFERENCE_REMIND_COMMUNITY", isRemind);
        // apply writes to disk in the background but changes the in-memory value at once, so an
        // immediate shouldRemindCommunity call already sees the new value.
        editor.apply();
    }

    @Override
    public void bindViews(View view) {
        view.findViewById(R.id.got_it).setOnClickListener(clicked -> onGotItClicked(clicked));
    }

    public static class Factory extends Task {

        public Factory() {
            name = "RemindCommunityDialog";
        }

        @Override
        public ActivityTask createActivityTask(Activity activity) {
            return new RemindCommunityDialog(activity, id, new DialogListenerFactory.Builder().build());
        }
    }
}
