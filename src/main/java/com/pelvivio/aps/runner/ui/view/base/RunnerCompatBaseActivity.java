/*
 * Base activity offering an optional event-bus registration, a shared "update workout" dialog
 * shown on cloud data changes, and progress dialogs and navigation helpers for subclasses. The
 * update dialog and its shown flag are static, so every instance of this class and its subclasses
 * shares them. The flag blocks a second dialog while one is up; each button and the cancel
 * listener clear it, and onDestroy of the owning activity dismisses the dialog and resets both.
 * Registration in onCreate and unregistration in onDestroy both read useEventBus, so it must
 * return the same value each time.
 */
package com.pelvivio.aps.runner.ui.view.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.badge.BadgeRepositoryProxy;

import app.events.CloudDataChangedEvent;
import app.events.EventBusHolder;
import events.UserListEvent;

import app.dialog.RemindCommunityDialog;

import app.tasks.TaskManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.tenk.R;

import java.util.Objects;

public class RunnerCompatBaseActivity extends RunnerCompatUiBaseActivity {
    /**
     * Static so a change event reaching several registered activities shows a single dialog.
     */
    protected static AlertDialog updateDialog;
    private static boolean updateDialogShown;
    public void onEvent(UserListEvent event) {
    }

    public void onEvent(CloudDataChangedEvent event) {
        Objects.toString(event);
        showUpdateWorkoutDialog();
    }

    private synchronized void showUpdateWorkoutDialog() {
        // Does nothing while a dialog is already up or when this activity is finishing.
        if (!updateDialogShown && !isFinishing()) {
            updateDialogShown = true;
            updateDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_workout_dialog_title)
                .setMessage(R.string.update_workout_dialog_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialogShown = false;
                        // Confirming sends command 2 to WorkoutSyncService for this activity.
                        WorkoutSyncService.sendCommand(RunnerCompatBaseActivity.this, 2);
                    }
                })
                .setNegativeButton(R.string.dialog_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining resets the badge repository through a new proxy.
                        BadgeRepositoryProxy manager = new BadgeRepositoryProxy();
                        manager.reset();
                        updateDialogShown = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateDialogShown = false;
                    }
                })
                .setCancelable(true)
                .create();
            // The owner is recorded so that in onDestroy only the activity that showed the dialog
            // dismisses it.
            updateDialog.setOwnerActivity(this);
            updateDialog.show();
        }
    }

    protected ProgressDialog progressDialog;
    
    protected boolean dirty = false;
    
    static void setUpdateDialogShown(boolean shown) {
        updateDialogShown = shown;
    }
    
    /**
     * Removes any existing progress dialog and shows a new one.
     */
    public void showProgress() {
        // Removing dialog 126345 first makes onCreateDialog build it again, so the title and
        // message getters are read anew; showDialogSafely swallows any exception from showDialog.
        showLoadingDialog();
        showDialogSafely(126345);
    }
    
    /**
     * Dismisses the progress bar dialog if it exists.
     */
    protected void dismissProgress() {
        // Dismisses only the dialog made by showProgressBar, not the managed dialog 126345.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Subclasses return true to be registered in onCreate and unregistered in onDestroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(useEventBus()) {
            EventBusHolder.register(this);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The managed progress dialog is indeterminate and cannot be cancelled by the user, so
        // only dismissDialogById removes it. Its title and message come from the overridable
        // getters, which return null here.
        if (id == 126345) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(getProgressTitle());
            dialog.setMessage(getProgressMessage());
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
    
    
    @Override
    public void onDestroy() {
        if(useEventBus()) {
            EventBusHolder.unregister(this);
        }
        if (updateDialog != null && updateDialog.getOwnerActivity() == this) {
            updateDialog.dismiss();
            updateDialog = null;
            updateDialogShown = false;
        }
        super.onDestroy();
    }
    
    public void setDefaultBackground() {
        View v = findViewById(R.id.root_view);
        if(v != null) {
            v.setBackgroundResource(R.drawable.background_constance);
        }
    }
    
    
    /**
     * Sets the root view background from the trainer's header color.
     * @param trainer the trainer, or null for the application's default trainer
     */
    public void setTrainerBackground(Trainer trainer){
        View v = findViewById(R.id.root_view);
        if (v != null) {
            if (trainer == null) {
                // Falls back to the application trainer when none is given; nothing changes if the
                // layout has no root_view.
                trainer = RunnerAndroidApplication.getInstance().getTrainer();
            }
            v.setBackgroundResource(trainer.getTrainerResource().getColorHeaderBkg());
        }
    }
    
    public void showLoadingDialog() {
        dismissDialogById(126345);
    }

    /**
     * Opens the main activity, optionally redirecting to the community section.
     * @param redirectToCommunity whether to redirect to the community section
     */
    protected void redirectToCommunity(boolean redirectToCommunity) {
        // The community reminder is turned on and its task completed only when the reminder was
        // not already set; MainActivity then opens with the redirect flag and this activity
        // finishes.
        if (!RemindCommunityDialog.shouldRemindCommunity(this)) {
            RemindCommunityDialog.setRemindCommunity(this, true);
            TaskManager.completeTask(MainActivity.class.getName(), "RemindCommunityDialog");
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(
                "EXTRA_REDIRECT_TO_COMMUNITY",
                redirectToCommunity
        );
        startActivity(intent);
        finish();
    }
    

    protected String getProgressMessage() {
        return null;
    }
    
    protected String getProgressTitle() {
        return null;
    }
    
    public void dismissDialogById(int id) {
        removeDialog(id);
    }
    
    public void showDialogSafely(int id) {
        try {
            showDialog(id);
        }
        catch(Exception e) {
            //already shown, fail safe
        }
    }
    
    protected void showProgressBar() {
        // Created once with the transparent style, and later calls reuse the same dialog.
        // setContentView follows the first show because an AlertDialog-based dialog installs its
        // own layout when it is first shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.transparentDialog);
            progressDialog.show();
            progressDialog.setContentView(R.layout.view_hight_light_progress_bar);
        }

        if(progressDialog !=null) {
            progressDialog.show();
        }
    }
}
