/*
 * Shows one feed post with its comments and lets the user cheer it, comment on it, open an
 * author's profile, or delete their own post. The arguments carry either a full Post, which is
 * drawn at once, or only its id. Either way, onActivityCreated then asks for fresh details, using
 * the signed-in dispatcher when a passport token exists and the signed-out one otherwise. Server
 * answers arrive as event-bus events: PostEvent replaces and redraws the post, and failures
 * restore state, reload and alert. Cheers and comments update the screen before the server
 * confirms them, and a KeyboardWatcher swaps a mask and the cheer button as the soft keyboard
 * opens and closes.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.model.data.feed.PostComment;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.FeedDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.FeedNaDispatcher;
import com.pelvivio.aps.runner.ui.view.community.feed.ViewPost;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.service.MobileUser;

import app.events.CommentHighFivePostEvent;
import app.events.LoginStatusChangedEvent;
import app.events.PostEvent;
import app.events.RequestFailedEvent;
import app.events.SessionEndedEvent;

import app.ui2.BaseFragment;
import app.utils.BitmapTinter;
import app.utils.KeyboardWatcher;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PostDetailsFragment extends BaseFragment implements KeyboardWatcher.KeyboardCallback {
    private static final String ARG_POST_ID = "ARG_POST_ID";
    private static final String ARG_POST = "ARG_POST";
    private static final String ARG_SHOW_KEYBOARD = "ARG_SHOW_KEYBOARD";

    /**
     * Key for every request and for filtering CommentHighFivePostEvent. It is taken from the
     * argument post when one was passed, otherwise from the id argument.
     */
    private long postId;
    /**
     * Stays null until it comes from the arguments or a PostEvent. addLocalComment and
     * updateDeleteOption check for null before using it.
     */
    private Post post;
    private ViewPost postView;
    private ImageView cheerButton;
    private EditText commentInput;
    private ScrollView scrollView;
    private TransparentActionBar actionBar;

    private View maskView;
    /**
     * Read from the arguments. It chooses the first focus target in onResume and makes each
     * successful or failed load scroll down to the comment box.
     */
    private boolean showKeyboard = false;

    private KeyboardWatcher keyboardWatcher;
    /**
     * True only until the first onResume, so returning to the screen later does not move focus
     * again.
     */
    private boolean autoFocus = true;

    /**
     * Handed to ViewPost on every setPost call. Only taps on a user lead anywhere; post, comment
     * and cheer taps inside the view are accepted without extra work.
     */
    private ViewPost.PostListener postListener = new ViewPost.PostListener() {
        @Override
        public void onPostClicked(Post post) {
            // no further action
        }

        @Override
        public boolean onHighFiveRequested(long postId) {
            // no additional action required
            return true;
        }

        @Override
        public void onCommentClicked(Post post) {
            // no further action
        }

        @Override
        public void onUserClicked(long userId, String displayName, boolean globalNoSession) {
            // A profile flagged globalNoSession can be opened without signing in. Any other
            // profile first goes through ensureLoggedIn, which may show the login dialog and stop
            // here.
            if (!globalNoSession) {
                if (!ensureLoggedIn()) {
                    return;
                }
            }
            Intent intent = new Intent(getActivity(), FeedProfileActivity.class);
            intent.putExtra("EXTRA_USER_ID", userId);
            intent.putExtra("EXTRA_USER_DISPLAY_NAME", displayName);
            // If we have a token, we are logged in.
            boolean isLoggedIn = PassportManager.getCurrentToken() != null;
            // The profile opens session-less only when it allows that and nobody is signed in. For
            // example, globalNoSession true with a token present gives false, so the profile opens
            // in signed-in mode.
            intent.putExtra("EXTRA_GLOBAL_NO_SESSION", globalNoSession && !isLoggedIn);
            startActivity(intent);
        }

    };

    /**
     * The server copy replaces the local post, including any locally added comments. Loading is
     * hidden even when the event carries no post. The views are touched on the main thread, whichever
     * thread the network answered on.
     */
    public void onEventMainThread(PostEvent event) {
        Objects.toString(event);
        hideLoading2();
        if (event == null || event.getPost() == null) {
            return;
        }
        post = event.getPost();
        postView.setPost(post, false, postListener);
        // The button shows as selected when the server says the user can no longer cheer, that is,
        // they already did.
        setCheerSelected(!post.isCanIHighFive());
        if (showKeyboard) {
            scrollToBottom();
        }
        // The loaded post names its author, so whether the delete action appears can be decided
        // again.
        updateDeleteOption();

    }

    /**
     * Returns false only when the fragment has an activity and there is no token, after showing
     * the login dialog. When detached, it returns true even without a token.
     */
    private boolean ensureLoggedIn() {
        Token token = PassportManager.getCurrentToken();
        if (getActivity() != null) {
            // prompt to authenticate
            if (token == null) {
                LoginPassportDialog.show(getParentFragmentManager(), R.id.layout_details);
                return false;
            }
        }
        return true;
    }

    public void onEventMainThread(RequestFailedEvent event) {
        Objects.toString(event);
        String failedEventText = null;
        // Each known API path sets a label for the alert text. Failures of any other path leave
        // the label null and are ignored entirely.
        if ("/getPostDetails".equalsIgnoreCase(event.getApiMethod())) {
            // Even after a failed load, the comment box is still brought into view when the screen
            // was opened for commenting.
            if (showKeyboard) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        commentInput.requestFocus();
                    }
                });
            }
            failedEventText = "load feed";
        }
        if ("/getUserSummary".equalsIgnoreCase(event.getApiMethod())) {
            failedEventText = "get user summary";
        }
        if ("/postHighFive".equalsIgnoreCase(event.getApiMethod())) {
            // Undoes the optimistic cheer, then reloads so the button reflects the server's real
            // state.
            setCheerSelected(false);
            loadPostDetails();
            failedEventText = "post cheer";
        }
        if ("/postComment".equalsIgnoreCase(event.getApiMethod())) {
            // The reload replaces the post, so the comment added locally by addLocalComment
            // disappears again.
            loadPostDetails();
            failedEventText = "post comment";
        }
        if ("/deletePosts".equalsIgnoreCase(event.getApiMethod())) {
            failedEventText = "delete post";
        }

        if (failedEventText != null) {
            // Loading is hidden here only for recognised failures, after the alert is shown.
            showAlertText(event.getError().getCustomerFriendlyTitle(), event.getError().getCustomerFriendlyMessage(failedEventText));
            hideLoading2();
        }
    }

    public void onEventMainThread(CommentHighFivePostEvent event) {
        Objects.toString(event);
        // Results for other posts are ignored.
        if (event == null || event.getPostId() != postId) {
            return;
        }
        if (event.isComment()) {
            String errorText = event.isSuccess() ? "SOCIAL_POSTED_ON_AD_OF_GLOBAL_ACCOUNT" : "SOCIAL_POST_FAILED_ON_AD_OF_GLOBAL_ACCOUNT";
            trackEvent(errorText);
        }
        // A failed cheer clears the selected button. Any failure, cheer or comment, then reloads
        // to resync with the server.
        if (!event.isComment() && !event.isSuccess()) {
            // reset failed cheer interaction
            setCheerSelected(false);
        }
        if (!event.isSuccess()) {
            loadPostDetails();
        }
    }

    /**
     * When the session ends, the whole host activity closes rather than only this fragment.
     */
    public void onEvent(SessionEndedEvent event) {
        Objects.toString(event);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void focusCommentInput() {
        // Scrolling first keeps the comment box visible at the bottom before it takes focus.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        commentInput.requestFocus();
    }

    private void loadPostDetails() {
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            Token token = PassportManager.getCurrentToken();
            // A token selects the signed-in dispatcher, otherwise the signed-out one. Results come
            // back as PostEvent or RequestFailedEvent.
            if (token != null) {
                FeedDispatcher.getInstance().getPostDetails(postId);
            } else {
                FeedNaDispatcher.getInstance().getPostDetails(postId);
            }
        } else {
            showAlertMessage(R.string.exception_title_connection,
                    getString(R.string.exception_message_network_unavailable, "load post details"));
        }
    }

    /**
     * With only an id, nothing is drawn until the first PostEvent arrives.
     */
    public static PostDetailsFragment newInstance(long postId, boolean showKeyboard) {
        PostDetailsFragment fragment = new PostDetailsFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_POST_ID, postId);
        args.putBoolean(ARG_SHOW_KEYBOARD, showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The post is drawn immediately from this copy and then refreshed from the server.
     */
    public static PostDetailsFragment newInstance(Post post, boolean showKeyboard) {
        PostDetailsFragment fragment = new PostDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_POST, post);
        args.putBoolean(ARG_SHOW_KEYBOARD, showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is tied to this fragment's lifecycle. Each status change is re-broadcast
        // and the delete action is re-evaluated.
        LoginStatusViewModel statusViewModel = (LoginStatusViewModel) new ViewModelProvider(requireActivity()).get(LoginStatusViewModel.class);
        statusViewModel.getStatusResults().observe(this, status -> onLoginStateChanged((Boolean) status));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView. Its callbacks drive onKeyboardShown
        // and onKeyboardHidden.
        keyboardWatcher = new KeyboardWatcher(getActivity(), R.id.layout_details);
        keyboardWatcher.setCallback(this);

        post = getArguments().getParcelable(ARG_POST);
        if (post == null) {
            postId = getArguments().getLong(ARG_POST_ID);
        } else {
            postId = post.getPostId();
        }

        showKeyboard = getArguments().getBoolean(ARG_SHOW_KEYBOARD, false);

        postView = (ViewPost) getView().findViewById(R.id.viewFeed);
        cheerButton = (ImageView) getView().findViewById(R.id.imageViewCheerBtn);
        commentInput = (EditText) getView().findViewById(R.id.editTextComment);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        // Looked up in the host activity, not in this layout, so it can be null. onResume and
        // updateDeleteOption check for that.
        actionBar = (TransparentActionBar) getActivity().findViewById(R.id.transparentActionBar);
        maskView = getView().findViewById(R.id.view_mask);

        cheerButton.setOnClickListener(this::onCheerClicked);
        commentInput.setOnKeyListener(this::onCommentKey);

        if (post != null) {
            postView.setPost(post, false, postListener);
            setCheerSelected(!post.isCanIHighFive());
        }
        // Runs even when a post was passed, so a cached copy is always refreshed.
        loadPostDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (autoFocus) {
            if (showKeyboard) {
                commentInput.requestFocus();
            } else {
                postView.requestFocus();
            }
        }
        autoFocus = false;

        if (actionBar != null) {
            actionBar.setCenterText(R.string.post_details_label);
            actionBar.refresh();
        }
        updateDeleteOption();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen leaves the foreground.
        hideKeyboard(commentInput);
    }

    @Override
    public void onDestroyView() {
        keyboardWatcher.unregister();
        super.onDestroyView();
    }

    private void scrollToBottom() {
        // Posting to the ScrollView's queue delays the scroll until pending layout, such as a
        // newly added comment, has been measured.
        scrollView.post(this::focusCommentInput);
    }

    /**
     * Returns false only when login is missing. When offline, it shows an alert and still returns
     * true, so onCheerClicked does not reset the button.
     */
    private boolean sendHighFive() {
        if (!ensureLoggedIn()) {
            return false;
        }
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            trackEvent("SOCIAL_POSTING_ON_AD_OF_GLOBAL_ACCOUNT");

            CommentDispatcher.getInstance().postHighFive(postId);
            // Selected before the server answers. A failure is undone by RequestFailedEvent or
            // CommentHighFivePostEvent.
            setCheerSelected(true);
        } else {
            showAlertMessage(R.string.exception_title_connection,
                    getString(R.string.exception_message_network_unavailable, "post cheer"));
        }
        return true;
    }

    private void sendComment() {

        if (!ensureLoggedIn()) {
            return;
        }
        String comment = commentInput.getText().toString();
        // Blank input is ignored without hiding the keyboard.
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        hideKeyboard(commentInput);

        if (RunnerAndroidApplication.isNetworkAvailable()) {
            // The input is cleared only once the comment is actually sent, so offline typed text
            // is kept.
            commentInput.setText("");
            trackEvent("SOCIAL_POSTING_ON_AD_OF_GLOBAL_ACCOUNT");
            CommentDispatcher.getInstance().postComment(postId, comment);
            // The comment is shown locally before the server confirms it. Later reloads replace it
            // with the server copy.
            addLocalComment(comment);
        } else {
            showAlertMessage(R.string.exception_title_connection,
                    getString(R.string.exception_message_network_unavailable, "post comment"));
        }
    }

    /**
     * Does nothing without a session user or loaded post. Otherwise it adds one to the count (for example 3
     * becomes 4) and appends a DEFAULT-type comment from the session user.
     */
    private void addLocalComment(String text) {
        MobileUser currentUser = UserSession.getCurrentUser();
        if (currentUser == null || post == null) {
            return;
        }
        // create new comment
        PostComment comment = new PostComment(
                currentUser.getUserId(),
                currentUser.getDisplayName(),
                text,
                currentUser.getPictureUrl(),
                new Date(),
                com.pelvivio.aps.runner.model.data.MobileUser.UserType.DEFAULT
        );
        // update comment count
        post.setCommentTotal(post.getCommentTotal() + 1);
        // update last comment by adding our own
        List<PostComment> lastComments = post.getComments();
        // A post without a comment list gets a new list, so the first local comment still shows.
        if (lastComments == null) {
            lastComments = new ArrayList<>();
        }
        lastComments.add(comment);
        post.setComments(lastComments);
        // update view
        postView.setPost(post, false, postListener);
        scrollToBottom();
    }

    private void trackEvent(String event) {
        // do nothing
    }

    /**
     * Selected draws the selected cheer image tinted with the current trainer's header colour,
     * decoding the bitmap on each call. Unselected restores the plain icon.
     */
    private void setCheerSelected(boolean selected) {
        cheerButton.setSelected(selected);
        if (selected) {
            @ColorRes
            int colorRes = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg();
            @ColorInt
            int tintColor = ContextCompat.getColor(requireContext(), colorRes);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_feed_cheer_selected);
            BitmapTinter.tint(originalBitmap, cheerButton, tintColor);
        } else {
            cheerButton.setImageResource(R.drawable.ic_feed_cheer);
        }
    }

    private void showDeleteConfirmation() {
        // Without an activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.post_details_delete_title)
                .setMessage(R.string.post_details_delete_message)
                .setPositiveButton(R.string.post_details_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        deletePostRequest();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Deleting needs a token. Only failures are handled on this screen, through RequestFailedEvent
     * for "/deletePosts".
     */
    private void deletePostRequest() {
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            Token token = PassportManager.getCurrentToken();
            if (token != null) {
                FeedDispatcher.getInstance().deletePost(postId);
            } else {
                showAlertMessage(R.string.exception_message_app,
                        getString(R.string.exception_message_session_missed, "delete post"));
            }
        } else {
            showAlertMessage(R.string.exception_title_connection,
                    getString(R.string.exception_message_network_unavailable, "delete post"));
        }
    }

    /**
     * The delete action appears only when the post author's mobilePersonId equals the token
     * profile's userId. A missing token, post, author or profile clears it.
     */
    private void updateDeleteOption() {
        if (actionBar == null) {
            return;
        }

        Token token = PassportManager.getCurrentToken();
        boolean authorized = false;
        if (token != null) {
            if (post != null && post.getAuthor() != null) {
                MobileUser currentUser = token.getProfile(MobileUser.class);
                if (currentUser != null) {
                    authorized = post.getAuthor().getMobilePersonId() == currentUser.getUserId();
                }
            }
        }
        if (authorized) {
            actionBar.setRightAction(R.string.post_details_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmation();
                }
            });
        } else {
            actionBar.clearRightAction();
        }
    }

    private void onCheerClicked(View view) {
        // Tapping an already selected button does nothing, so a cheer cannot be withdrawn here.
        if (!view.isSelected()) {
            // Only a missing login cancels the click. sendHighFive has already selected the button
            // when it sent the cheer.
            if (!sendHighFive()) {
                // cancel click
                setCheerSelected(false);
            }
        }
    }

    /**
     * Enter is delivered for both key down and key up. Only key down sends the comment, and both
     * are consumed.
     */
    private boolean onCommentKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // post the comment
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                sendComment();
            }
            return true;
        }
        return false;
    }

    public void hideKeyboard(View v) {
        // Requires an attached activity, because it uses getActivity for the system service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onKeyboardHidden() {
        // Keyboard closed: the local mask is hidden and the cheer button returns. The host's mask
        // is cleared only when the host is a PostDetailsActivity.
        maskView.setVisibility(View.GONE);
        cheerButton.setVisibility(View.VISIBLE);
        if (getActivity() != null && getActivity() instanceof PostDetailsActivity) {
            ((PostDetailsActivity) getActivity()).setMaskVisible(false);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Keyboard open: the mask is shown and the cheer button hidden while typing.
        maskView.setVisibility(View.VISIBLE);
        cheerButton.setVisibility(View.GONE);
        if (getActivity() != null && getActivity() instanceof PostDetailsActivity) {
            ((PostDetailsActivity) getActivity()).setMaskVisible(true);
        }
        // Keeps the comment box in view above the keyboard.
        scrollToBottom();
    }

    @Override
    public void onRefresh() {
        loadPostDetails();
    }

    private void onLoginStateChanged(Boolean status) {
        // Re-broadcasts the new login status to other listeners, then refreshes the delete action,
        // since ownership depends on the token.
        LoginStatusChangedEvent.post(status);
        updateDeleteOption();
    }
}
