/*
 * Shows every logged run of one workout as pages of a ViewPager, with a dot indicator and a date
 * header for the selected run. WorkoutListPresenterImpl loads the workout and calls back
 * onStateLoaded. That binds the pager adapter, starts a loader over the local high-five/comment
 * totals table and asks the server to sync those totals; each selected page's fragment then
 * receives the loaded totals. The action-bar "more" popup offers delete (local, and optionally on
 * the server), repeat (finishes with a result for the caller) and share. A Facebook share composes
 * a bitmap of the action bar above the page's details on the trainer background. currentPage is
 * the shared position that share and delete act on.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import app.database.RawCursorLoader;
import app.dialog.ActionPopup;
import app.dialog.DialogListenerFactory;
import app.events.HighFiveCommentTotalsEvent;
import app.events.WorkoutRefreshEvent;
import app.ui.UiUtils;
import app.ui.presenter.WorkoutListPresenter;
import app.ui.presenter.WorkoutListPresenterImpl;
import app.ui.presenter.WorkoutListPresenterImpl.WorkoutListState;
import app.ui.presenter.WorkoutListView;
import app.ui2.ShareHelper;
import app.ui2.ShareService;
import app.workout.ui.WorkoutRunFragment2;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.HighFiveCommentTotal;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutDispatcher;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.MainBackgroundView;
import com.pelvivio.aps.runner.ui.widget.WidgetShare;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.facebook.FacebookException;

import aps.runner.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class LogDetailsActivity extends RunnerCompatBaseActivity implements WorkoutListView,
        ViewPager.OnPageChangeListener, ShareService.ShareCallback, LoaderManager.LoaderCallbacks {

    private WorkoutListPresenter workoutModel;
    private WidgetShare shareWidget;
    private LogDetailsPagerAdapter adapter;
    private ShareService shareController;
    private ActionPopup moreDialog;
    private Dialog dialog;
    private TextView dateText;
    private ViewPager pager;
    private View progressBar;
    /**
     * One dot per page, rebuilt by updateDots. selectPage indexes it by page number, so it must be
     * rebuilt whenever the adapter's page count changes.
     */
    private ImageView[] dotViews;
    private ViewGroup dotContainer;

    /**
     * A run data index taken from the launch extras, not a pager position; onWorkoutLoaded maps it
     * to a page.
     */
    private int initialRunIndex;
    /**
     * Pager position of the visible page, set by selectPage and read by share, delete and image
     * composition.
     */
    private int currentPage;

    /**
     * HighFiveCommentTotal rows from the loader; null until the loader first delivers.
     */
    private ArrayList comments;

    /* FACEBOOK */

    private void prepareShareImage() {
        // When the page's details are already rendered the image is built at once; otherwise
        // composing waits for the fragment's map callback.
        WorkoutRunFragment2 fragment = adapter.getFragment(currentPage);
        if (fragment.isDetailsReady()) {
            composeShareImage();
        } else {
            fragment.setMapCallback(this::onShareImageReady);
        }
    }

    private void onShareImageReady() {
        composeShareImage();
    }

    private void composeShareImage() {
        WorkoutRunFragment2 fragment = adapter.getFragment(currentPage);
        Bitmap bkgr;

        Bitmap b1 = fragment.getDetailsBitmap();
        Bitmap b2 = captureActionBar();

        // The canvas takes the action bar's width and stacks both heights. For example, a 1080x168
        // bar over a 1500-high details bitmap gives a 1080x1668 image.
        int width = b2.getWidth();
        int height = b2.getHeight() + b1.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);



        // draw background
        Trainer t = RunnerAndroidApplication.getInstance().getTrainer();
        int gc1 = t.getTrainerResource().getColorBackgroundStart();
        int gc2 = t.getTrainerResource().getColorBackgroundEnd();

        Paint p = new Paint();
        Rect r = new Rect (0,0, width, height);
        // The gradient runs vertically over the whole canvas height, from the trainer's start
        // colour to its end colour.
        p.setShader(new LinearGradient(0, 0, 0, height, getResources().getColor(gc1),
                getResources().getColor(gc2), Shader.TileMode.CLAMP));
        canvas.drawRect(r, p);

        // draw trainer background image on top of gradient
        int imageResId = getResources().getIdentifier(
                String.format("img_main_bkg_%s", t.getId()), "drawable", getPackageName());
        bkgr = BitmapFactory.decodeResource(getResources(), imageResId);
        if (bkgr != null) {
            // The image is scaled to the canvas width, keeping its aspect ratio: a 720x1280 image
            // on a 1080-wide canvas scales by 1.5 to 1080x1920. Anything below the canvas is
            // cropped.
            float scale = 1f * width / bkgr.getWidth();
            bkgr = Bitmap.createScaledBitmap(bkgr, width, (int)(bkgr.getHeight() * scale), true);
            canvas.drawBitmap(bkgr, 0f, 0f, new Paint());
        }

        // Draw order gives the layering: gradient, trainer image, then the action bar at the top,
        // with the details drawn directly below it.
        canvas.drawBitmap(b2, 0, 0, null);

        canvas.drawBitmap(b1, 0, b2.getHeight(), null);

        // Errors and completion come back through onError and onComplete on this activity.
        shareController.shareImage(0, bitmap, this);
    }

    private void deleteRun(final int run, int page) {
        // Without a passport token or a network connection, only the local entry is removed and no
        // dialog is shown.
        if (PassportManager.getCurrentToken() == null || !RunnerAndroidApplication.isNetworkAvailable()) {
            removeRun(run, page);
            return;
        }
        // ask whether the cloud entry should be deleted too
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.log_delete_cloud_title));
        builder.setMessage(getResources().getString(R.string.log_delete_cloud_msg));

        // The confirming answer sits on the negative button. It deletes the server copy by guid
        // when the run has one, and otherwise by plan id, workout name and run number.
        final AlertDialog.OnClickListener ls = (dialog, which) -> {
            int planId = ((RunnerAndroidApplication) getApplication()).getDefaultPlan().getUniqueId();
            Workout w = workoutModel.getState().getWorkout();

            if (!TextUtils.isEmpty(w.getUserData(run).getGuid())) {
                WorkoutDispatcher.getInstance().deleteEnduranceWorkoutByGuid(w.getUserData(run).getGuid());
            } else {
                // Runs are numbered from 1 here, so data index 0 is sent as run 1.
                WorkoutDispatcher.getInstance().deleteEnduranceWorkout(String.valueOf(planId), w.getName(), run + 1);
            }

            removeRun(run, page);
        };

        builder.setNegativeButton(R.string.log_details_dialog_delete_yes, ls);

        // "no" only removes the local entry
        final AlertDialog.OnClickListener onNegativeButtonClick = (dialog, which) -> {
            removeRun(run, page);
        };

        builder.setPositiveButton(R.string.log_details_dialog_delete_no, onNegativeButtonClick);

        builder.show();
    }

    /**
     * The presenter deletes the run. If the adapter held a single page, the screen closes;
     * otherwise the workout is reloaded, and the result arrives again through onStateLoaded, which
     * rebinds the pages.
     */
    private void removeRun(int run, int page) {
        workoutModel.deleteWorkout(run);
        if (adapter.getCount() == 1) {
            finish();
        } else {
            loadWorkout(workoutModel.getState().isFreeRun(), workoutModel.getState().getWorkout().getIndex());
            currentPage = 0;
        }
    }

    /**
     * Result code 256 with the free-run flag and the workout index tells the caller which workout
     * to repeat.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("workout.is.free", workoutModel.getState().isFreeRun());
        result.putExtra("workout.index", workoutModel.getState().getWorkout().getIndex());
        setResult(256, result);
        finish();
    }

    private String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * The back and more buttons are hidden while the bar draws, so they don't appear in the shared
     * image, and are restored afterwards. The bar must already be laid out, because createBitmap
     * rejects a zero width or height.
     */
    private Bitmap captureActionBar() {
        View action = findViewById(R.id.action_bar);
        View b1 = findViewById(R.id.action_back);
        View b2 = findViewById(R.id.action_more);
        b1.setVisibility(View.GONE);
        b2.setVisibility(View.GONE);

        Bitmap b = Bitmap.createBitmap(action.getWidth(), action.getHeight(), Bitmap.Config.ARGB_8888);
        action.draw(new Canvas(b));
        b1.setVisibility(View.VISIBLE);
        b2.setVisibility(View.VISIBLE);

        return b;
    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void onError(Exception error) {
        // Facebook errors show their own message; any other error shows a generic text.
        if (error instanceof FacebookException) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.facebook_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Returns true only when an open popup was just dismissed, so a back press first closes the
     * popup instead of the screen.
     */
    private boolean hideMoreDialog() {
        if (moreDialog == null) {
            return false;
        }

        boolean dismissed = moreDialog.isDismissed();
        if (!dismissed) {
            moreDialog.dismiss();
        }
        return !dismissed;
    }

    private void setupPager() {
        adapter = new LogDetailsPagerAdapter(getSupportFragmentManager(), pager);
        pager.setAdapter(adapter);
        updateDots();
    }

    /**
     * In single mode the dots are hidden and not rebuilt. Otherwise one gray dot is created per
     * page, and the first dot is set to white.
     */
    private void updateDots() {
        dotContainer.removeAllViews();
        boolean isHidden = adapter.isSingleMode();
        dotContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if (isHidden) {
            return;
        }

        int size = adapter.getCount();
        if (size > 0) {
            dotViews = new ImageView[size];
            for (int i = 0; i < size; i++) {
                dotViews[i] = new ImageView(this);
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_gray));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are in pixels, not dp.
                p.setMargins(4, 0, 4, 0);
                dotContainer.addView(dotViews[i], p);
            }

            dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_white));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    public void requestLogin() {
        WorkoutRefreshEvent.post();
    }

    /* LOGIC */

    private void onConfirmDelete(DialogInterface d, int which) {
        // A free run always deletes the data index of page 0. A plan workout deletes the index of
        // the visible page.
        int dataIndex = adapter.dataIndexes.get(0);
        if (!workoutModel.getState().isFreeRun()) {
            dataIndex = adapter.dataIndexes.get(currentPage);
        }

        deleteRun(dataIndex, currentPage);
    }

    private void onConfirmRepeat(DialogInterface d, int which) {
        finishWithResult();
    }

    private void onBackClick(View v) {
        goBack();
    }

    private void onMoreClick(View v) {
        showMoreDialog();
    }

    private void onWorkoutChanged() {
        shareWidget.hide(false);
        prepareShareImage();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /* MODEL OPERATIONS */

    private void loadWorkout(boolean isFreeRun, int uniqueId) {
        workoutModel.load(this, isFreeRun, uniqueId);
    }

    @Override
    protected void closeActivity() {
        if (hideMoreDialog()) {
            return;
        }

        super.closeActivity();
    }

    private void goBack() {
        closeActivity();
    }

    /**
     * Any open popup and any earlier confirmation dialog are closed first, so the dialog field
     * only ever holds the one on screen.
     */
    private void showDeleteDialog() {
        if (!moreDialog.isDismissed()) {
            moreDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        //show confirmation for log entry
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.log_details_dialog_delete_title));
        builder.setMessage(getResources().getString(R.string.log_details_dialog_delete_msg));
        builder.setNegativeButton(R.string.log_details_dialog_delete_yes, this::onConfirmDelete);
        // The positive button has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.log_details_dialog_delete_no, null);
        dialog = builder.create();
        dialog.show();
    }

    private void showMoreDialog() {
        View action = findViewById(R.id.action_bar);
        // The popup's bottom offset is the action bar's bottom edge, which places the menu just
        // below the bar.
        int offset = action.getBottom();

        // show the log options menu below the action bar
        moreDialog = LogMoreDialog.show(this, R.id.dialog_container,
                new DialogListenerFactory.Builder().setBottomOffset(offset).build(),
                new LogMoreDialog.LogMoreListener() {
                    @Override
                    public void onDelete() {
                        showDeleteDialog();
                    }

                    @Override
                    public void onShare() {
                        shareRun();
                    }

                    @Override
                    public void onRepeat() {
                        showRepeatDialog();
                    }
                });
    }

    private void showRepeatDialog() {
        if (!moreDialog.isDismissed()) {
            moreDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.prompt_repeat_workout_name));
        builder.setMessage(getResources().getString(R.string.prompt_repeat_workout_msg));
        builder.setNegativeButton(R.string.workout_button_repeat, this::onConfirmRepeat);
        builder.setPositiveButton(R.string.btn_cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    private void shareRun() {
        if (!moreDialog.isDismissed()) {
            moreDialog.dismiss();
        }
        // The page's data index finds its run: in single mode the one page is the run that was tapped.
        WorkoutRun r = workoutModel.getState().findRun(adapter.dataIndexes.get(currentPage)).getRun();
        shareWidget.showForRun(r);
    }

    /**
     * Skipped when logged out or offline. Otherwise the guid of each run is collected in run order
     * and the server totals for those guids are requested.
     */
    public void syncComments() {
        if (!UserSession.isLoggedIn() || !RunnerAndroidApplication.isNetworkAvailable()) {
            return;
        }
        ArrayList<String> guids = new ArrayList<>();
        Workout w = workoutModel.getState().getWorkout();
        for (int k = 0; k < w.getWorkoutRuns().size(); k++) {
            guids.add(w.getUserData(k).getGuid());
        }

        CommentDispatcher.getInstance().syncCommentHighFiveTotals(guids, true);
    }

    private void publishComments() {
        HighFiveCommentTotalsEvent.post(comments);
    }

    /**
     * Dots are updated only when dotViews exists, that is in multi-page mode with at least one
     * page. The date comes from the run that the page's data index finds. The fragment may not
     * exist yet, so the totals are applied only when it does.
     */
    private void selectPage(int page) {
        int size = adapter.getCount();
        if (size > 0 && !adapter.isSingleMode()) {
            for (int i = 0; i < size; i++) {
                dotViews[i].setImageDrawable(getResources().getDrawable(i == page ? R.drawable.shape_dot_white : R.drawable.shape_dot_gray));
            }
        }

        // change date
        WorkoutRun r = workoutModel.getState().findRun(adapter.dataIndexes.get(page)).getRun();
        if (r != null) {
            Date date = r.getUserData().getDateOfCompletion();
            dateText.setText(formatDate(date));
        }

        WorkoutRunFragment2 fragment = adapter.getFragment(page);
        if (fragment != null) {
            fragment.applySocialList(comments);
        }

        currentPage = page;
    }

    public static void launchFree(Fragment caller, int run, int request) {
        // No workout index is sent, so onCreate falls back to index 0.
        Intent intent = new Intent(caller.getContext(), LogDetailsActivity.class);
        intent.putExtra("workout.is.free", true);
        intent.putExtra("workout.run.index", run);
        caller.startActivityForResult(intent, request);
    }

    public static void launch(Fragment caller, int index, int run, int request) {
        Intent intent = new Intent(caller.getContext(), LogDetailsActivity.class);
        intent.putExtra("workout.index", index);
        intent.putExtra("workout.run.index", run);
        intent.putExtra("workout.is.free", false);
        caller.startActivityForResult(intent, request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_log_details);

        ((MainBackgroundView)findViewById(R.id.view_main_background)).refreshTrainerBackground();

        findViewById(R.id.action_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.action_more).setOnClickListener(this::onMoreClick);


        // The share helper is created and initialised before the share widget gets a listener that
        // can trigger composeShareImage.
        shareController = new ShareHelper(this);
        shareController.init(this);

        shareWidget = findViewById(R.id.viewShare);
        shareWidget.hide(false);
        // The widget's Facebook action hides the widget and starts building the share image.
        shareWidget.setFacebookListener(this::onWorkoutChanged);

        dateText = findViewById(R.id.tv_workout_log_date);

        int workoutIndex = getIntent().getIntExtra("workout.index", 0);
        boolean freeRun = getIntent().getBooleanExtra("workout.is.free", false);
        initialRunIndex = getIntent().getIntExtra("workout.run.index", 0);

        dotContainer = findViewById(R.id.layout_pager_dots);
        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);

        // The adapter is created before the model load, because onStateLoaded binds data into it.
        setupPager();

        // Fetched before the load starts, because onStateLoaded hides it.
        progressBar = findViewById(R.id.progress_bar);

        /* MODEL SETUP */

        workoutModel = new WorkoutListPresenterImpl();
        workoutModel.attachView(this);
        loadWorkout(freeRun, workoutIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share reports back through the activity result.
        shareController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The presenter and share helper are released before the base class tears down.
        workoutModel.destroy();
        shareController.destroy();
        super.onDestroy();
    }

    @Override
    public void onStateLoaded(WorkoutListState state) {
        // A state with null or empty runs closes the screen. Otherwise the totals loader starts, a
        // server sync is requested, the title is set and the pages are bound.
        progressBar.setVisibility(View.GONE);

        Objects.toString(state);
        if (state.getRuns() == null || state.getRuns().isEmpty()) {
            finish();
            return;
        }

        // Loader id 0 is also the id restarted by the event handler, so reloads replace this same
        // query.
        getSupportLoaderManager().initLoader(0, null, this);

        syncComments();

        ((TextView)findViewById(R.id.tv_workout_log_title)).setText(
                UiUtils.capitalizeWords(state.getWorkout().getName()));

        onWorkoutLoaded(state);
    }

    /**
     * For a plan workout, the launch data index is mapped to a page: with dataIndexes [0, 2, 5]
     * and initialRunIndex 2 the pager opens on page 1. An index not found falls back to page 0,
     * and free runs always open on page 0.
     */
    private void onWorkoutLoaded(WorkoutListState state) {
        adapter.bindData(state, initialRunIndex);
        updateDots();

        int index = 0;
        if (!state.isFreeRun()) {
            index = adapter.dataIndexes.indexOf(initialRunIndex);
            if (index < 0) {
                index = 0;
            }
        }

        selectPage(index);
        pager.setCurrentItem(index, false);
    }

    /* LOADER IMPLEMENTATION */

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Reads every row of the totals table; nothing is filtered by this workout here.
        return new RawCursorLoader(this, "select * from high_five_comment_total");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCommentsLoaded(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * A fresh list is built on each load, and an empty or null cursor still publishes an empty
     * list. The list is posted on the event bus and is also what selectPage hands to fragments.
     */
    public void onCommentsLoaded(Loader loader, Cursor data) {
        comments = new ArrayList<>();
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            do {
                comments.add(new HighFiveCommentTotal(data));
            } while (data.moveToNext() == true);
        }
        publishComments();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /* BUS OPERATIONS*/

    public void onEventMainThread(HighFiveCommentTotalsEvent event) {
        // Totals are reloaded only when the event reports a database change. The dispatcher posts
        // it from its network callback; the loader is restarted on the main thread.
        if (event.isDbChanged()) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }
}
