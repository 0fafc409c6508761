/*
 * Shows a post-workout screen and lets the user share a snapshot of it. At creation it chooses
 * between a plan-finished layout and a per-workout layout. The plan-finished layout appears once:
 * when the default plan's completed days reach its workout count and a private preference flag is
 * not yet set; the flag is then written. The per-workout layout fills week, day, progress and a
 * greeting from the plan and the current user. Sharing hides the share controls, draws the root
 * view's first child into a bitmap, and sends it to Facebook through a ShareService or to the
 * community post screen.
 */
package com.pelvivio.aps.runner.ui.view.workout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.MissingFacebookAppException;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.presenter.community.PostImageContract.ImagePostType;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.share.CommunityPostActivity;
import com.pelvivio.aps.runner.ui.widget.CircleProgress;
import com.pelvivio.aps.runner.ui.widget.badge.ShareItems;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.service.MobileUser;

import app.ui2.ShareHelper;
import app.ui2.ShareService;

import app.utils.DensityUtils;

/**
 * Displays the workout completed/goal complete pages.
 */
public class GoalCompleteActivity extends RunnerCompatBaseActivity implements
        ShareService.ShareCallback {
    private static final int PENDING_ACTION_NONE = 0;
    private static final int PENDING_ACTION_COMMUNITY = 2;
    private static final String PREFS_NAME =
            "sharedPreferences.GoalCompleteActivity";
    private static final String PREF_KEY_MEETS_GOAL = "meets_goal";
    private Trainer trainer;
    /**
     * Decided once in onCreate. It also tells which layout is loaded, and therefore which view
     * fields are set.
     */
    private boolean goalDone = false;
    private ShareService shareHelper;
    /**
     * Remembers a community post requested while logged out, so the login observer can finish it
     * after sign-in.
     */
    private int pendingAction = PENDING_ACTION_NONE;
    private int workoutIndex;
    private TextView longNameView;
    private TextView weekView;
    private TextView dayView;
    private TextView nameView;
    private CircleProgress progressView;
    private View shareButton;
    private View closeButton;
    private ShareItems shareItems;
    private boolean showTenKApp = true;

    /**
     * The controls are hidden before capture and restored after, so the buttons do not appear in
     * the shared image.
     */
    private void postGoalToCommunity() {
        hideShareViews();
        postImageToCommunity(captureScreen());
        showShareViews();
    }

    private void shareGoalToFacebook() {
        hideShareViews();

        Bitmap source = captureScreen();
        shareHelper.shareBitmap(source, this);

        showShareViews();
    }

    // Captures the root view as a bitmap for sharing.
    private Bitmap captureScreen() {
        // The bitmap takes its size from the root's first child. The root is laid out at its
        // LayoutParams size and then drawn whole into the canvas.
        ViewGroup view = (ViewGroup) findViewById(R.id.view_root);

        // Create a bitmap that sizes appropriately.
        Bitmap bitmap = Bitmap.createBitmap(view.getChildAt(0).getWidth(),
                view.getChildAt(0).getHeight(),
                Bitmap.Config.ARGB_8888);

        // Create a canvas that we can draw on.
        Canvas canvas = new Canvas(bitmap);

        // Inform the view that A layout has to take place and layout the view
        view.layout(0, 0, view.getLayoutParams().width,
                view.getLayoutParams().height);

        // Draw the view inside the canvas
        view.draw(canvas);

        return bitmap;
    }

    private Spanned getShareLogoText() {
        return Html.fromHtml(getString(R.string.share_logo_app));
    }

    /**
     * Read through the application instance, so the goal-met flag is shared by every launch of
     * this screen.
     */
    private SharedPreferences getPrefs() {
        return RunnerAndroidApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    private void postImageToCommunity(Bitmap image) {
        CommunityPostActivity.start(this,
                image,
                null,
                getString(R.string.share_workout_complete_hint),
                ImagePostType.WORKOUT_COMPLETE);
    }

    public static void startForResult(int requestCode, Activity activity, int workoutIndex) {
        Intent intent = new Intent(activity, GoalCompleteActivity.class);
        intent.putExtra("EXTRA_WORKOUT_INDEX", workoutIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean hasMetGoal() {
        return getPrefs().getBoolean(PREF_KEY_MEETS_GOAL, false);
    }

    /**
     * Returns true when the text measures at least the screen width minus 40dp, which is the case
     * that triggers the two-line greeting below.
     */
    private boolean fitsInWidth(TextView view, String text) {
        Paint paint = view.getPaint();
        return (paint.measureText(text) >=
                (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(40)));
    }

    /**
     * Fires for every login status update, but posts only when a community share is pending. The
     * pending action is cleared first so it runs at most once.
     */
    private void onLoginStateChanged(Boolean loggedIn) {
        if (loggedIn && pendingAction == PENDING_ACTION_COMMUNITY) {
            pendingAction = PENDING_ACTION_NONE;
            postGoalToCommunity();
        }
    }

    /**
     * The write uses apply(), so it is queued asynchronously; the layout for this launch has
     * already been chosen.
     */
    private void markGoalMet() {
        getPrefs().edit().putBoolean(PREF_KEY_MEETS_GOAL, true).apply();
    }

    private void hideShareViews() {
        shareButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        shareItems.setVisibility(View.GONE);
    }

    private void showShareViews() {
        shareButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        shareItems.setVisibility(View.VISIBLE);
    }

    private void setProgress(int progressWeek, int plan) {
        progressView.setProgress(progressWeek, plan);
    }

    /**
     * An empty or null name shows the plain greeting. A one-line greeting that reaches the width
     * limit is split: the fixed text goes in nameView and the name goes in longNameView.
     */
    private void setUserGreeting(String name) {
        nameView.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(name)) {
            longNameView.setText(getString(R.string.great_job));
        } else {
            String oneLine = String.format(getString(R.string.great_job_with_name), name);

            if (fitsInWidth(nameView, oneLine)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(getString(R.string.great_job_with_new_line_name));
                longNameView.setText(String.format(getString(R.string.great_job_new_line_name), name));
                longNameView.setVisibility(View.VISIBLE);
            } else {
                longNameView.setText(oneLine);
            }
        }
    }

    private void setWeekAndDay(int week, int day) {
        weekView.setText(String.format(getString(R.string.week_number), week));
        dayView.setText(String.valueOf(day));
    }

    @Override
    public void onError(Exception e) {
        // A missing Facebook app shows the exception's own message; every other error shows a
        // generic Facebook error string.
        if (e instanceof MissingFacebookAppException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.facebook_error_msg),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void closeScreen() {
        finish();
    }

    @Override
    protected String getProgressMessage() {
        return getString(R.string.log_post_to_facebook);
    }

    @Override
    public void setBusy(boolean busy) {
        if (busy) {
            showProgress();
        } else {
            showLoadingDialog();
        }
    }

    /**
     * The screen closes once a share completes.
     */
    @Override
    public void onComplete() {
        closeScreen();
    }

    @Override
    protected void closeActivity() {
        closeScreen();
    }

    /**
     * Forwarded so the share helper can process results of the flows it launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onClose(View v) {
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the layout is chosen, because onDestroy and onActivityResult use it
        // without a null check.
        shareHelper = new ShareHelper(this);
        shareHelper.init(this);

        TrainingPlan defaultPlan = ((RunnerAndroidApplication) getApplication()).getDefaultPlan();
        int planSize = defaultPlan.getWorkoutCount();
        int completed = defaultPlan.getCompletedDays();

        // Set the DONE pages only when at the end of the plan
        goalDone = (completed >= planSize) && !hasMetGoal();

        if (goalDone) {
            setContentView(R.layout.activity_goal_done);
            markGoalMet();
        } else {
            setContentView(R.layout.activity_workout_done);
        }

        showTenKApp = getResources().getBoolean(R.bool.post_workout_show_10k_app);

        // A missing extra falls back to workout 0.
        workoutIndex = getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", 0);

        trainer = ((RunnerAndroidApplication) getApplication()).getTrainer();

        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this::onShare);

        closeButton = findViewById(R.id.btn_close);

        shareItems = (ShareItems) findViewById(R.id.share_items);
        shareItems.setShareListener(new ShareItems.ShareListener() {
            @Override
            public void onFacebookClick() {
                shareGoalToFacebook();
            }

            @Override
            public void onCommunityClick() {
                // A logged-in user posts at once; otherwise the post is deferred and the login
                // dialog is shown inside view_root.
                if (UserSession.isLoggedIn()) {
                    pendingAction = PENDING_ACTION_NONE;
                    postGoalToCommunity();
                } else {
                    pendingAction = PENDING_ACTION_COMMUNITY;

                    LoginPassportDialog.show(
                            GoalCompleteActivity.this.getSupportFragmentManager(),
                            R.id.view_root
                    );
                }
            }
        });

        // These views exist only in the per-workout layout, so the progress, week and greeting
        // setters must stay inside this branch.
        if (!goalDone) {
            progressView = (CircleProgress) findViewById(R.id.circle_progress);

            nameView = (TextView) findViewById(R.id.tv_name);
            longNameView = (TextView) findViewById(R.id.tv_long_user_name);

            weekView = (TextView) findViewById(R.id.tv_week);
            dayView = (TextView) findViewById(R.id.tv_day);

            TextView tvShareApp = (TextView) findViewById(R.id.tv_share_app);

            // The share-app text is set only when the loaded layout contains that view.
            if (tvShareApp != null) {
                tvShareApp.setText(getShareLogoText());
            }

            String[] workoutName = defaultPlan.getWorkout(workoutIndex).getName().split(" ");
            //we assume the format of the workout name is "Week x Day y"
            int week = 0;
            int day = 0;
            // Only names that split into exactly four tokens are parsed; for example, "Week 3 Day
            // 2" gives week 3 and day 2. Any other shape leaves both at 0, and a non-numeric token
            // makes parseInt throw.
            if (workoutName.length == 4) {
                week = Integer.parseInt(workoutName[1]);
                day = Integer.parseInt(workoutName[3]);
            }

            setWeekAndDay(week, day);
            setProgress(completed, planSize);

            MobileUser user = UserSession.getCurrentUser();
            String name = null;
            if (user != null) {
                // Builds "first last", leaving out the space and last name when the last name is
                // empty.
                StringBuilder fullName = new StringBuilder();
                fullName.append(user.getFirstName());

                if (!TextUtils.isEmpty(user.getLastName())) {
                    fullName.append(" ").append(user.getLastName());
                }

                name = fullName.toString();
            }

            setUserGreeting(name);
        } else {
            TextView shareAppText = (TextView) findViewById(R.id.tv_share_app);
            if (shareAppText != null) {
                shareAppText.setText(getShareLogoText());
            }
        }

        // Observed with this activity as lifecycle owner, so updates stop after destruction. This
        // is where deferred community posts resume.
        LoginStatusViewModel viewModel = new ViewModelProvider(this).get(LoginStatusViewModel.class);
        viewModel.getStatusResults().observe(this, this::onLoginStateChanged);
    }

    @Override
    public void onDestroy() {
        // The share helper is released and cleared before the superclass tears down the activity.
        shareHelper.destroy();
        shareHelper = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBusy(false);
    }

    public void onShare(View view) {
        // Opens the share target list; the Facebook and community choices go to the listener set
        // in onCreate.
        shareItems.show();
    }
}
