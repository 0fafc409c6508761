/*
 * Lets the user write a message to go with a shared bitmap, pick a share option and publish the
 * result through a BadgePostPresenter. start stores the bitmap in a static field and passes the
 * message, the hint and the image type's ordinal as extras. onCreate reads these back, wires the
 * views, and then creates and attaches the presenter. The presenter pulls the post data through
 * the BadgePostView getters and reports back via setLoading, onBadgePosted, showError and
 * showNetworkError. The chosen option index makes a round trip through ShareOptionActivity under
 * request code 4011.
 */
package com.pelvivio.aps.runner.ui.view.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.presenter.community.PostImageContract;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

import app.ui.UiUtils;
import app.ui3.ImagePreviewDialog;
import app.utils.BitmapTinter;
import androidx.core.content.ContextCompat;

import social.presenter.BadgePostContract;
import social.presenter.BadgePostPresenter;
import social.presenter.BadgePostView;

public class CommunityPostActivity extends RunnerCompatBaseActivity
        implements BadgePostView {
    /**
     * Intent extra keys that start writes and onCreate reads back.
     */
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_HINT = "EXTRA_HINT";

    private String message;
    private String hint;
    /**
     * Rebuilt in onCreate from the ordinal carried in EXTRA_TYPE.
     */
    private PostImageContract.ImagePostType imageType;

    private View shareWithView;
    private View cancelView;
    private TextView shareOptionText;
    private ImageView shareOptionIcon;
    private ImageView previewImage;
    private EditText messageInput;
    private View postView;
    private View progressLayout;
    private View mainLayout;
    private Handler handler;
    private BadgePostContract presenter;

    /**
     * Index into the share-option resource arrays; it is sent to ShareOptionActivity and replaced
     * by the index that activity returns.
     */
    private int selectedOption;

    /**
     * Static so start can hand the bitmap over without putting it in the Intent; populateViews,
     * shareImage and getBadgeBitmap read it, and a later call to start overwrites the value every
     * instance sees.
     */
    private static Bitmap sharedBitmap;

    private void cancel() {
        hideKeyboard();

        finish();
    }

    /**
     * Uses mainLayout's window token to hide the soft keyboard, then moves focus from the message
     * field to mainLayout so the field stops holding focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        messageInput.clearFocus();
        mainLayout.requestFocus();
    }

    @Override
    public void onDestroy() {
        // The presenter is assigned at the end of onCreate, so this teardown assumes onCreate ran
        // to completion.
        presenter.detachView();
        presenter.destroy();
        super.onDestroy();
    }

    private void populateViews() {
        messageInput.setText(message);
        messageInput.setHint(hint);
        // Puts the cursor after the prefilled text; for example, a 12-character message gives
        // selection 12.
        messageInput.setSelection(messageInput.getText().length());
        messageInput.requestFocus();
        previewImage.setImageBitmap(sharedBitmap);
        // Starts on the default option index that ShareOptionRes supplies, which is 0.
        selectShareOption(ShareOptionRes.getDefaultIndex());
    }

    /**
     * Handles the Done action that onCreate sets on the message field; returning true consumes
     * Done, and any other action returns false so default handling runs.
     */
    private class KeyboardDismissListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_post);
        // Main-looper handler that setLoading posts to, so progress visibility always changes on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());

        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        message = getIntent().getStringExtra(EXTRA_MESSAGE);
        hint = getIntent().getStringExtra(EXTRA_HINT);
        // Maps the ordinal written by start back through values(); a missing extra defaults to 0,
        // the first ImagePostType.
        imageType = PostImageContract.ImagePostType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];

        setTrainerBackground(app.getTrainer());

        shareWithView = findViewById(R.id.layout_share_with);
        cancelView = findViewById(R.id.text_view_left);
        postView = findViewById(R.id.text_view_right);
        shareOptionText = (TextView) findViewById(R.id.text_view_share_option);
        shareOptionIcon = (ImageView) findViewById(R.id.image_view_share_option);
        messageInput = (EditText) findViewById(R.id.edit_text_message);
        previewImage = (ImageView) findViewById(R.id.image_view_preview);
        progressLayout = findViewById(R.id.layout_progress);
        mainLayout = findViewById(R.id.layout_main);

        shareWithView.setOnClickListener(view -> onShareWithClick(view));
        cancelView.setOnClickListener(view -> onCancelClick(view));
        postView.setOnClickListener(view -> onPostClick(view));
        previewImage.setOnClickListener(view -> onPreviewClick(view));


        messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setOnEditorActionListener(new CommunityPostActivity.KeyboardDismissListener());
        // populateViews uses the view fields assigned above, so it must run after the findViewById
        // calls.
        populateViews();

        // Created after the views are populated, so from the start getPostTitle returns the
        // prefilled message and getPostMessage returns the default option's title.
        presenter = new BadgePostPresenter(this);
        presenter.attachView(this);
    }

    private void onShareWithClick(View view) {
        openShareOptions();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private void onPostClick(View view) {
        submitPost();
    }

    private void onPreviewClick(View view) {
        shareImage();
    }

    private void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the option at index i from resources and shows its title and icon in the share-with
     * row; getPostMessage later returns the title shown here.
     */
    private void selectShareOption(int i) {
        selectedOption = i;
        ShareOptionRes shareOption = ShareOptionRes.getOption(getResources(), selectedOption);
        showShareOption(shareOption.getTitle(), shareOption.getIconRes());
    }

    /**
     * Asks the presenter to publish, then hides the keyboard and shows the progress layout through
     * setLoading, which posts to the main handler.
     */
    private void submitPost() {
        presenter.publishBadge();
        hideKeyboard();
        setLoading(true);
    }

    private void showShareOption(String option, int iconRes) {
        shareOptionText.setText(option);
        shareOptionIcon.setImageResource(iconRes);
    }

    /**
     * The preview opens only when start handed over a bitmap; if it is null, the click does
     * nothing.
     */
    private void shareImage() {
        if (sharedBitmap != null) {
            ImagePreviewDialog.showImagePreview(this, sharedBitmap);
        }
    }

    public void openShareOptions() {
        // 4011 is the request code that onActivityResult checks, so the two values must match.
        ShareOptionActivity.start(this, selectedOption, 4011);
    }

    /**
     * Entry point for other screens; the bitmap goes into the static sharedBitmap instead of the
     * Intent, and type travels as its ordinal.
     */
    public static void start(Context context, Bitmap image, String message, String hint, PostImageContract.ImagePostType type) {
        Intent intent = new Intent(context, CommunityPostActivity.class);
        intent.putExtra(CommunityPostActivity.EXTRA_MESSAGE, message);
        intent.putExtra(CommunityPostActivity.EXTRA_HINT, hint);
        intent.putExtra(CommunityPostActivity.EXTRA_TYPE, type.ordinal());

        sharedBitmap = image;

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result with data changes the option, and a cancel keeps the current
        // one; getIntExtra falls back to selectedOption if the extra is absent.
        if (requestCode == 4011 && resultCode == Activity.RESULT_OK && data != null) {
            selectedOption = data.getIntExtra(ShareOptionActivity.EXTRA_OPTION_INDEX, selectedOption);
            selectShareOption(selectedOption);
        }
    }

    @Override
    public void showError() {
        UiUtils.showToast(this, getString(R.string.empty_server_no_responding), 2000);
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // Posting to the main-looper handler lets the presenter call this from any thread.
        handler.post(() -> setProgressVisible(isLoading));
    }

    @Override
    public void onBadgePosted() {
        // Tints the posted icon with the current trainer's highlight colour, shows it in a toast
        // and then closes the screen.
        int tintColor = ContextCompat.getColor(this, RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHighlight());
        Bitmap postedIcon = BitmapTinter.tint(BitmapTinter.createBitmap(this, R.drawable.ic_posted), tintColor);

        UiUtils.showBitmapToast(this, getString(R.string.share_text_posted), postedIcon, 500);
        finish();
    }

    @Override
    public String getPostTitle() {
        return messageInput.getText().toString();
    }

    @Override
    public String getPostMessage() {
        // Returns the title of the selected share option as shown in the row, not the typed text;
        // getPostTitle returns the typed text.
        return shareOptionText.getText().toString();
    }

    @Override
    public PostImageContract.ImagePostType getPostType() {
        return imageType;
    }

    @Override
    public Bitmap getBadgeBitmap() {
        return sharedBitmap;
    }

    @Override
    public void showNetworkError() {
        UiUtils.showToast(this, getString(R.string.empty_message_no_internet), 2000);
    }
}
