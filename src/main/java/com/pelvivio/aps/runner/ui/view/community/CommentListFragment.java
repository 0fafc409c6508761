/*
 * Shows and posts comments on one workout. Loading and posting both go through the
 * CommentDispatcher singleton, and the outcomes come back as onEventMainThread calls. These handle
 * a changed comment list, a finished post or a failed request: they replace the adapter's data,
 * reload after a post, or show an alert. The posting flag guards the Enter key so only one post is
 * in flight at a time. Tapping a comment opens its author's profile.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.WorkoutComment;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.android.volley.toolbox.ImageLoader;

import app.events.RequestFailedEvent;
import app.events.CommentsChangedEvent;
import app.events.WorkoutCommentHighFivePostEvent;

import app.ui2.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CommentListFragment extends BaseFragment {

  private View emptyHint;
  private String workoutGuid;
  /**
   * Raw list read by CommentAdapter. It is replaced rather than mutated, and it must not be null
   * while the adapter is attached.
   */
  private List comments;
  private CommentAdapter adapter;
  private ImageLoader imageLoader;
  private ListView commentList;
  private EditText commentInput;
  private String from;
  /**
   * Set from submission until the post succeeds, fails or the fragment resumes. Enter does nothing
   * while it is set.
   */
  private boolean posting = false;

  public void onEventMainThread(RequestFailedEvent event) {
    Objects.toString(event);
    // Failures are matched by API path, ignoring case. A failure for any other path is ignored
    // here.
    if ("/getWorkoutComments".equalsIgnoreCase(event.getApiMethod())) {
      hideLoading2();
      showAlertText(event.getError().getCustomerFriendlyTitle(),
          event.getError().getCustomerFriendlyMessage("load workout comments"));
      // The "be first" hint is hidden because a failed load says nothing about whether comments
      // exist.
      emptyHint.setVisibility(View.GONE);
    } else {
      if ("/postWorkoutComment".equalsIgnoreCase(event.getApiMethod())) {
        posting = false;
        hideLoading2();
        showAlertText(event.getError().getCustomerFriendlyTitle(),
            event.getError().getCustomerFriendlyMessage("post comment"));
      }
    }
  }

  public void onEventMainThread(CommentsChangedEvent event) {
    Objects.toString(event);
    hideLoading2();
    // A null event or a null comment list is shown as an empty list, which makes the hint visible.
    if (event != null && event.getComments() != null) {
      comments = event.getComments();
    } else {
      comments = new ArrayList<>();
    }
    if (comments.size() == 0) {
      emptyHint.setVisibility(View.VISIBLE);
    } else {
      emptyHint.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  public void onEventMainThread(WorkoutCommentHighFivePostEvent event) {
    Objects.toString(event);
    // Only comment posts are handled here. A high-five post event leaves the list and the posting
    // flag untouched.
    if (event.isComment()) {
      posting = false;
      commentInput.setText("");
      loadComments(true);
      // Marks the host activity's result with 3003 after a successful comment post.
      requireActivity().setResult(3003);
    }
  }

  private void openProfile(String userId, String displayName) {
    // Only a resumed fragment starts the profile, so a tap during a transition does nothing.
    if (isResumed() && !TextUtils.isEmpty(userId)) {
      Intent intent = new Intent(getContext(), FeedProfileActivity.class);
      // The id is sent as a long, so a non-numeric id makes Long.valueOf throw
      // NumberFormatException.
      intent.putExtra("EXTRA_USER_ID", Long.valueOf(userId));
      intent.putExtra("EXTRA_USER_DISPLAY_NAME", displayName);
      startActivity(intent);
    }
  }

  public static CommentListFragment newInstance(String workoutGuid, boolean isFirstComment, String from) {
    CommentListFragment fragment = new CommentListFragment();
    Bundle args = new Bundle();
    args.putString("ARGS_WORKOUT_GUID", workoutGuid);
    args.putString("ARGS_FROM", from);
    args.putBoolean("ARGS_NO_COMMENT", isFirstComment);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Moves focus off the input, marks a post as in flight and hands the text to the dispatcher. The
   * list refreshes only when the post event arrives. It always returns true.
   */
  private boolean submitComment(TextView view) {
    commentList.requestFocus();
    String text = view.getText().toString();
    posting = true;
    CommentDispatcher.getInstance().postWorkoutComment(workoutGuid, text);
    setLoading3(false);
    return true;
  }

  private void loadComments(boolean showLoading) {
    // When offline, no sync is requested and only an alert is shown, so the current list stays as
    // it is.
    if (RunnerAndroidApplication.isNetworkAvailable()) {
      CommentDispatcher.getInstance().syncWorkoutComments(workoutGuid);

      setLoading3(showLoading);
    } else {
      showAlert(R.string.comment_dialog_no_connect_title,
          R.string.comment_dialog_no_connect_message);
    }
  }

  @Override
  public void onRefresh() {
    // Reloads with showLoading set to false, unlike the first load in onCreateView.
    loadComments(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      workoutGuid = getArguments().getString("ARGS_WORKOUT_GUID");
      // An empty guid navigates back at once, because nothing can be loaded without it.
      if (TextUtils.isEmpty(workoutGuid)) {
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
      }
      from = getArguments().getString("ARGS_FROM");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_comment_high_five_list, container, false);
    // Created before the adapter is attached, because getCount reads this list as soon as the
    // ListView asks for rows.
    comments = new ArrayList<WorkoutComment>();
    adapter = new CommentAdapter(getActivity());
    commentList = (ListView) root.findViewById(R.id.listViewComment);
    View emptyView = root.findViewById(R.id.textViewEmpty);
    commentList.setEmptyView(emptyView);
    commentList.setAdapter(adapter);
    emptyHint = root.findViewById(R.id.textViewBeFirst);
    // When the caller passes true for ARGS_NO_COMMENT, the hint shows before any data arrives.
    if (getArguments() != null && getArguments().getBoolean("ARGS_NO_COMMENT", false)) {
      emptyHint.setVisibility(View.VISIBLE);
    }
    imageLoader = RunnerAndroidApplication.getInstance().getImageLoader();
    loadComments(true);
    commentInput = (EditText) root.findViewById(R.id.editTextComment);
    commentInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true for every Enter event keeps the EditText from inserting a line break.
        // Enter reaches this listener on both key down and key up. The posting flag, set
        // synchronously by submitComment, stops the second event from posting the same text again.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (!TextUtils.isEmpty(commentInput.getText()) && !posting) {
            hideKeyboard(commentInput);
            submitComment(commentInput);
          }
          return true;
        }
        return false;
      }
    });

    return root;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the soft keyboard so it does not stay up over the next screen.
    hideKeyboard(commentInput);
  }

  @Override
  public void onResume() {
    super.onResume();
    commentList.requestFocus();
    // Clears a post that never reported back, so Enter works again after returning to the screen.
    posting = false;
    TransparentActionBar transparentActionBar = (TransparentActionBar) requireActivity().findViewById(R.id.transparentActionBar);
    if (transparentActionBar != null) {
      transparentActionBar.setCenterText("");
      transparentActionBar.refresh();
    }
  }

  public void hideKeyboard(View view) {
    InputMethodManager inputMgr = (InputMethodManager) requireActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  static class CommentViewHolder {
    CircleFadingNetworkImageView avatar;
    TextView friendName;
    TextView message;
  }

  class CommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    public CommentAdapter(Context context) {
      this.context = context;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void onItemClicked(WorkoutComment workoutComment, View view) {
      // A comment with no friend id opens nothing when tapped.
      if (!TextUtils.isEmpty(workoutComment.getFriendId())) {
        openProfile(workoutComment.getFriendId(), workoutComment.getDisplayName());
      }
    }

    @Override
    public int getCount() {
      return comments.size();
    }

    @Override
    public Object getItem(int i) {
      return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View reuseView, ViewGroup viewGroup) {
      // A recycled row without a holder tag is inflated anew rather than reused.
      CommentViewHolder holder = reuseView != null ? (CommentViewHolder) reuseView.getTag() : null;
      if (reuseView == null || holder == null) {
        reuseView = inflater.inflate(R.layout.item_notification, null);
        CommentViewHolder holder2 = new CommentViewHolder();
        holder2.avatar = (CircleFadingNetworkImageView) reuseView.findViewById(R.id.imageViewAvatar);
        holder2.friendName = (TextView) reuseView.findViewById(R.id.textViewFriendName);
        holder2.message = (TextView) reuseView.findViewById(R.id.textViewMassage);
        reuseView.setTag(holder2);
        holder = holder2;
      }
      WorkoutComment item = (WorkoutComment) getItem(i);
      String displayName = item.getDisplayName();
      String friendName = getString(R.string.news_title_comment, item.getDisplayName());
      SpannableString spannableString = new SpannableString(friendName);

      int color = getResources().getColor(R.color.text_message);
      spannableString.setSpan(new ForegroundColorSpan(color) {
        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setColor(color);
          ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
          ds.setUnderlineText(false);
        }
      }, 0, displayName.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      holder.avatar.setImageUrl(item.getPictureUrl(), imageLoader);
      holder.friendName.setText(spannableString);
      holder.message.setText(item.getMessage());
      // Set on every bind so a recycled row opens the profile for its current comment, not for an
      // earlier one.
      reuseView.setOnClickListener(view -> onItemClicked(item, view));
      return reuseView;
    }
  }
}
