/*
 * Shows a rating prompt on the dialog_rate_5star layout and records in default SharedPreferences,
 * under PREFERENCE_RATE_US, whether the rate action was taken. The static isRated and setRated let
 * other code read or reset that flag without creating the dialog. Factory and createFactories
 * expose the dialog as a single-entry TaskQueue.
 */
package app.dialog;

import app.dialog.ActionParams;
import app.dialog.DialogListenerFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ActivityTask;
import app.tasks.Task;
import app.tasks.TaskQueue;

public class RateUsDialog extends ActivityTask {

	public RateUsDialog(Activity activity, int id, ActionParams params) {
		super(activity, id, R.layout.dialog_rate_5star, R.id.btn_close, params, null);
	}

	public static TaskQueue createFactories() {
		List<Task> factories = new ArrayList<>();
		factories.add(new Factory());
		return new TaskQueue(factories);
	}

    /**
     * A missing key reads as false, so a fresh install or cleared app data counts as not rated.
     */
    public static boolean isRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_RATE_US", false);
    }

	private void onNoThanksClicked(View view) {
		dismiss();
	}

	private void onRateNowClicked(View view, View clicked) {
        // The flag is stored before the launch, so the rate action counts as taken as soon as the
        // button is pressed.
        setRated(view.getContext(), true);
		// Appends the running app's own package name to the active_app_detail_page string and
		// opens the result with ACTION_VIEW; the root view captured in bindViews supplies the
		// Context.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getContext().getString(R.string.active_app_detail_page) + view.getContext().getPackageName()));
		view.getContext().startActivity(intent);
		dismiss();
	}

    public static void setRated(Context context, boolean rated) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("PREFERENCE_RATE_US", rated);
        editor.apply();
    }

	@Override
	public void bindViews(View view) {
		view.findViewById(R.id.no_thanks).setOnClickListener(clicked -> onNoThanksClicked(clicked));
		view.findViewById(R.id.rate_now).setOnClickListener(clicked -> onRateNowClicked(view, clicked));
	}

	public static class Factory extends Task {

		public Factory() {
			name = "RateUsDialog";
		}

		@Override
		public ActivityTask createActivityTask(Activity activity) {
			return new RateUsDialog(activity, id, new DialogListenerFactory.Builder().build());
		}
	}
}
