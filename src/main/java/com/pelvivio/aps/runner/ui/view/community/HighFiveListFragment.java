/*
 * Shows the people who gave one workout a high five, as a list of avatars and bold names, and
 * opens a person's profile on tap. newInstance puts the workout GUID in the arguments.
 * onCreateView builds an empty list and adapter, then asks CommentDispatcher to sync. The reply
 * comes back on the main thread as one of two events. HighFivesChangedEvent replaces the shared
 * comments list that CommentAdapter reads. RequestFailedEvent hides loading and shows an error.
 * onRefresh runs the same sync without the spinner.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.WorkoutHighFive;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import app.events.HighFivesChangedEvent;
import app.events.RequestFailedEvent;
import app.ui2.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HighFiveListFragment extends BaseFragment {

  /**
   * Keeps a row's child views on the row through setTag, so a recycled row skips the findViewById
   * lookups.
   */
  static class ViewHolder {
    CircleFadingNetworkImageView avatar;
    TextView friendName;
    TextView message;
  }

  /**
   * Raw list of WorkoutHighFive items read by CommentAdapter. The code only ever replaces it
   * whole, so the adapter must be notified after each swap.
   */
  private List comments;
  private CommentAdapter adapter;
  private ImageLoader imageLoader;
  private String workoutGuid;
  private ListView commentListView;

  /**
   * Only failures of the /getWorkoutHighFives call matter here, matched ignoring case. Any other
   * failed request is left alone.
   */
  public void onEventMainThread(RequestFailedEvent event) {
    Objects.toString(event);
    if ("/getWorkoutHighFives".equalsIgnoreCase(event.getApiMethod())) {
      hideLoading2();
      showAlertText(event.getError().getCustomerFriendlyTitle(), event.getError().getCustomerFriendlyMessage("load high five"));
    }
  }

  /**
   * A null event or a null list becomes an empty list, so getCount returns 0 rather than failing
   * before the adapter redraws.
   */
  public void onEventMainThread(HighFivesChangedEvent event) {
    Objects.toString(event);
    hideLoading2();
    if ((event == null) || (event.getHighFives() == null)) {
      this.comments = new ArrayList();
    } else {
      this.comments = event.getHighFives();
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Does nothing when the fragment isn't resumed or the id is empty. Long.valueOf throws
   * NumberFormatException for an id that isn't numeric.
   */
  private void startProfileActivity(String friendId, String name) {
    if ((isResumed()) && (!TextUtils.isEmpty(friendId))) {
      Intent intent = new Intent(getContext(), FeedProfileActivity.class);
      intent.putExtra("EXTRA_USER_ID", Long.valueOf(friendId));
      intent.putExtra("EXTRA_USER_DISPLAY_NAME", name);
      startActivity(intent);
    }
  }

  public static HighFiveListFragment newInstance(String workoutGuid) {
    HighFiveListFragment fragment = new HighFiveListFragment();
    Bundle args = new Bundle();
    args.putString("ARGS_WORKOUT_GUID", workoutGuid);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * With no network it shows a no-connection alert and leaves the loading state alone. Otherwise
   * it starts the sync and sets loading, with a spinner only when withSpinner is true. The result
   * arrives later as one of the two events above.
   */
  private void syncHighFives(boolean withSpinner) {
    if (RunnerAndroidApplication.isNetworkAvailable()) {
      CommentDispatcher.getInstance().syncWorkoutHighFives(this.workoutGuid);
      setLoading3(withSpinner);
    } else {
      showAlert(R.string.high_five_dialog_no_connect_title, R.string.high_five_dialog_no_connect_message);
    }
  }

  @Override
  public void onRefresh() {
    syncHighFives(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A present but empty GUID closes the screen through the back-press dispatcher. With no
    // arguments bundle at all, workoutGuid stays null and the sync still runs with it.
    if (getArguments() != null) {
      this.workoutGuid = getArguments().getString("ARGS_WORKOUT_GUID");
      if (TextUtils.isEmpty(this.workoutGuid)) {
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_comment_high_five_list, container, false);
    // The list and adapter exist before syncHighFives runs, so the event handlers find a non-null
    // adapter.
    this.comments = new ArrayList();
    this.adapter = new CommentAdapter(getActivity());
    this.commentListView = ((ListView) v.findViewById(R.id.listViewComment));
    this.commentListView.setAdapter(this.adapter);
    // The viewComment part of the shared layout is hidden on this screen.
    v.findViewById(R.id.viewComment)
            .setVisibility(View.GONE);
    this.imageLoader = RunnerAndroidApplication.getInstance().getImageLoader();
    syncHighFives(true);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears the centre title of the host's transparent action bar, if the host has one.
    TransparentActionBar actionBar = (TransparentActionBar) requireActivity().findViewById(R.id.transparentActionBar);
    if (actionBar != null) {
      actionBar.setCenterText("");
      actionBar.refresh();
    }
  }

  class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    public CommentAdapter(Context context) {
      this.context = context;
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      this.inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
    }

    @Override
    public int getCount() {
      return HighFiveListFragment.this.comments.size();
    }

    @Override
    public Object getItem(int position) {
      return HighFiveListFragment.this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      HighFiveListFragment.ViewHolder holder = null;
      if (convertView != null) {
        holder = (HighFiveListFragment.ViewHolder) convertView.getTag();
      }
      if ((convertView == null) || (holder == null)) {
        convertView = this.inflater.inflate(R.layout.item_notification, null);
        holder = new HighFiveListFragment.ViewHolder();
        holder.avatar = ((CircleFadingNetworkImageView) convertView.findViewById(R.id.imageViewAvatar));
        holder.friendName = ((TextView) convertView.findViewById(R.id.textViewFriendName));
        holder.message = ((TextView) convertView.findViewById(R.id.textViewMassage));

        convertView.setTag(holder);
      }

      final WorkoutHighFive mFeedItem = (WorkoutHighFive) getItem(position);
      String friend = mFeedItem.getDisplayName();
      String text = HighFiveListFragment.this.getString(R.string.news_title_like,
          mFeedItem.getDisplayName());
      // The span covers the first friend.length()+1 characters, so the formatted text must be at
      // least that long. For example, the name "Ann" spans indices 0 to 4. Flag 18 is
      // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
      SpannableString spannable = new SpannableString(text);
      final int color = HighFiveListFragment.this.getResources().getColor(R.color.text_message);
      // Bold, colored friend name at the start of the message
      spannable.setSpan(new ForegroundColorSpan(color) {
        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setColor(color);
          ds.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
          ds.setUnderlineText(false);
        }
      }, 0, friend.length() + 1, 18);

      holder.avatar.setImageUrl(mFeedItem.getPictureUrl(), HighFiveListFragment.this.imageLoader);
      holder.friendName.setText(spannable);
      // The message line of item_notification is not used for high fives.
      holder.message.setVisibility(View.GONE);

      // The listener is set again on every bind, so a recycled row opens the profile of the item
      // it shows now.
      convertView.setOnClickListener(v -> openFriendProfile(mFeedItem, v));
      return convertView;
    }

    private void openFriendProfile(WorkoutHighFive mFeedItem, View v) {
      if (!TextUtils.isEmpty(mFeedItem.getFriendId()))
      {
        HighFiveListFragment.this.startProfileActivity(mFeedItem.getFriendId(), mFeedItem.getDisplayName());
      }
    }
  }

}
