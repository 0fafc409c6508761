/*
 * Login screen whose result tells the caller whether to continue. Sign In opens the passport login
 * dialog. Results from LoginStatusViewModel drive onLoginStatus, which finishes with RESULT_OK on
 * success or shows a retry dialog on failure. Skip completes the weight-reminder task and also
 * returns RESULT_OK, and onResume finishes at once if a passport token already exists. Cancelling
 * the error dialog, or closing the activity, returns RESULT_CANCELED.
 */
package com.pelvivio.aps.runner.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import app.events.LoginStatusChangedEvent;

import app.tasks.TaskManager;

/**
 * Login screen: RESULT_OK after login or Skip (the caller goes on), RESULT_CANCELED on cancel or
 * close.
 */
public class WelcomeActivity extends RunnerCompatBaseActivity {

    private void showLoginDialog() {
        // show PASSPORT account login dialog
        LoginPassportDialog.show(getSupportFragmentManager(), android.R.id.content);
    }

    private void onLoginStatus(Boolean aBoolean) {
        // True means the login succeeded; false leads to the retry dialog.
        if (aBoolean) {
            finishLoggedIn();
            return;
        }
        showLoginError();
    }

    private void onSignInClick(View v) {
        showLoginDialog();
    }

    private void onSkipClick(@SuppressWarnings("unused") View v) {
        showWeightReminder();
    }

    /**
     * Closes the error dialog before opening a fresh login dialog.
     */
    private void onRetryClick(@NonNull DialogInterface dialog,
                          @SuppressWarnings("unused") int n) {
        dialog.dismiss();
        showLoginDialog();
    }

    private void onLoginCancel(@NonNull DialogInterface dialog) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showLoginError() {
        // The negative button calls cancel(), which fires the OnCancelListener. So Cancel, like
        // the back key, ends in onLoginCancel and RESULT_CANCELED.
        AlertDialog.Builder rootBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.login_error_title)
                .setMessage(R.string.login_error_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.unlicensed_dialog_button_retry, this::onRetryClick)
                .setNegativeButton(R.string.account_logout_cancel,
                        (dialog, id) -> dialog.cancel())
                .setOnCancelListener(this::onLoginCancel);
        AlertDialog rootDialog = rootBuilder.create();
        rootDialog.setTitle(R.string.login_error_title);
        rootDialog.show();
    }

    private void finishLoggedIn() {
        // The login event is posted before the activity finishes, so listeners see the new state
        // while the caller gets RESULT_OK.
        LoginStatusChangedEvent.post(true);
        setResult(RESULT_OK);
        finish();
    }

    private void hideVersionText() {
        ((TextView) findViewById(R.id.textViewInnerVersion)).setVisibility(View.GONE);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected void closeActivity() {
        // Sets the result before the base class closes, so closing always reports a cancel.
        setResult(RESULT_CANCELED);
        super.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ViewModelProvider vm = new ViewModelProvider(this);
        LoginStatusViewModel viewModel = vm.get(LoginStatusViewModel.class);
        // The observer is tied to this activity's lifecycle, so results arrive only while it is at
        // least started.
        viewModel.getStatusResults().observe(this, this::onLoginStatus);

        findViewById(R.id.buttonSignIn).setOnClickListener(this::onSignInClick);

        View skipView = findViewById(R.id.textViewSkip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this::onSkipClick);

        hideVersionText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers a token that already exists when the screen resumes; the activity then
        // finishes without showing the login dialog.
        if (PassportManager.getCurrentToken() != null) {
            finishLoggedIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Uses getPreferences, so the flag lives in this activity's own preferences file. The
        // first start writes true, and later starts leave it unchanged.
        boolean firstGetIntoForceLogin = settings.getBoolean("FirstGetIntoForceLogin", false);
        if (!firstGetIntoForceLogin) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FirstGetIntoForceLogin", true).apply();
        }
    }

    private void showWeightReminder() {
        // Marks the "RemindAccountDialog" task for EditWeightActivity as done, then returns
        // RESULT_OK like a login, but posts no login event.
        TaskManager.completeTask(EditWeightActivity.class.getName(),
                "RemindAccountDialog");
        setResult(RESULT_OK);
        finish();
    }
}
