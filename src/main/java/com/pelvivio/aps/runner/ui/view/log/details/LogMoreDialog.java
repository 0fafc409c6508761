/*
 * Shows a popup menu for a log entry and passes its share, repeat and delete taps to a
 * LogMoreListener, while the dismiss view closes the popup. It inflates dialog_show_log_more
 * through ActionPopup. After the base class delivers onResult, bindActions attaches the click
 * handlers to views found in the host activity.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import android.app.Activity;
import android.view.View;

import app.dialog.ActionParams;
import app.dialog.ActionPopup;

import com.pelvivio.aps.tenk.R;

public class LogMoreDialog extends ActionPopup {

    private LogMoreListener listener;

    public interface LogMoreListener {
        void onDelete();

        void onShare();

        void onRepeat();
    }

    private void onDeleteClick(View v) {
        listener.onDelete();
    }

    private void onShareClick(View v) {
        listener.onShare();
    }

    private void onRepeatClick(View v) {
        listener.onRepeat();
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    /**
     * Creates and shows the popup, and returns it so the caller can later check isDismissed and
     * dismiss it.
     */
    public static ActionPopup show(Activity activity, int containerId, ActionParams params, LogMoreListener listener) {
        ActionPopup dialog = new LogMoreDialog(activity, containerId, params, listener);
        dialog.show();

        return dialog;
    }

    public LogMoreDialog(Activity activity, int containerId, ActionParams actionParams, LogMoreListener listener) {
        // The layout and the dismiss view id are fixed here; the listener is kept for the click
        // handlers.
        super(activity, containerId, R.layout.dialog_show_log_more, R.id.view_action_dismiss, actionParams, null);
         this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        // The result is cast to Void, so only a null result gets through to bindActions.
        bindActions((Void)result);
    }

    /**
     * Does nothing when activityRef yields no activity. Otherwise the base result handling runs
     * first, and then listeners are attached to views looked up in the activity.
     */
    public void bindActions(Void nothing) {
        if (this.activityRef.get() == null) {
            return;
        }

        super.onResult(null);

        // bind callbacks
        View.OnClickListener listener;

        //Share the Log Entry
        if ((listener = this::onShareClick) != null) {
            // A missing action view is skipped without error, and the same applies to the repeat
            // and delete views.
            View v = this.activityRef.get().findViewById(R.id.view_action_share);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }

        //Repeat the Log Entry
        if ((listener = this::onRepeatClick) != null) {
            View v = this.activityRef.get().findViewById(R.id.view_action_repeat);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }

        //Delete the Log Entry
        if ((listener = this::onDeleteClick) != null) {
            View v = this.activityRef.get().findViewById(R.id.view_action_delete);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }


        //Dismiss the Log Menu Options Dialog
        listener = this::onDismissClick;
        // Unlike the action views, the dismiss view is looked up with no null check, so the layout
        // must contain dismissViewId.
        this.activityRef.get().findViewById(this.dismissViewId).setOnClickListener(listener);
    }
}
