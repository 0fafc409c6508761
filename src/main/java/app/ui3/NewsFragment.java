/*
 * Lists recent activity entries such as high fives and comments, and lets each entry open the
 * profile of the user involved or the related post. A presenter created in onCreate is attached
 * and asked to load once the view exists. It reports back through showBadges, showError and
 * setBusy, and it is detached when the view is destroyed. The adapter reads the fragment's items
 * list directly, so replacing that list and notifying the adapter redraws the rows. A session-end
 * event reloads at once if the fragment is resumed; otherwise it sets a flag that onResume
 * consumes.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.ui.view.community.FeedProfileActivity;
import com.pelvivio.aps.runner.ui.view.community.PostDetailsActivity;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.pelvivio.runner.pojo.RecentActivity;

import app.events.HighFiveCommentNotificationEvent;
import app.events.SessionEndedEvent;

import app.ui2.BaseFragment;

import aps.runner.user.UserSession;

import app.database.WorkoutDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import social.presenter.BadgeListContract;
import social.presenter.BadgeListPresenter;
import social.presenter.BadgeListView;

public class NewsFragment extends BaseFragment implements BadgeListView
{
    private ListView listView;

    private com.android.volley.toolbox.ImageLoader imageLoader;

    private View emptyView;

    private List items;

    private NewsAdapter adapter;

    private BadgeListContract presenter5;

    /**
     * Set when a session ends while the fragment is not resumed, so the reload happens on the next
     * onResume instead of being lost.
     */
    private boolean pendingRefresh = false;

    // region Event Handlers

    public void onEvent(SessionEndedEvent event)
    {
        if (isResumed()) {
            loadNews();
        }
        else {
            pendingRefresh = true;
        }
    }

    public void onEvent(HighFiveCommentNotificationEvent event)
    {
        Objects.toString(event);

        // Events already marked read are ignored, and unread ones mark notifications read only
        // while the fragment is resumed; onResume does the same marking anyway.
        if (event.isRead()) return;

        if (isResumed()) {
            refreshUserCache();
        }
    }

    private void openPostDetails(int postId)
    {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("EXTRA_POST_ID", postId);
        intent.putExtra("EXTRA_SHOW_KEYBOARD", false);
        startActivity(intent);
    }

    private void openFeedProfile(long userId, String name)
    {
        // Ignores clicks while the fragment is not resumed, so no profile activity is started from
        // a fragment that has left the foreground.
        if (!isResumed())return;

        Intent intent = new Intent(getActivity(), FeedProfileActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_USER_DISPLAY_NAME", name);
        startActivity(intent);
    }

    private void openProfileForActivity(RecentActivity item)
    {
        // The app user id is preferred over the Facebook id, and with neither nothing opens.
        // Whichever id is used must be a decimal number, or Long.parseLong throws.
        String id;
        if (!TextUtils.isEmpty(item.getUserId())) {
            id = item.getUserId();
        }
        else if (!TextUtils.isEmpty(item.getFacebookUserId())){
            id = item.getFacebookUserId();
        }
        else {
            return;
        }

        openFeedProfile(Long.parseLong(id), item.getDisplayName());
    }

    // endregion

    private void refreshUserCache()
    {
        MobileUser userCache = UserSession.getCurrentUser();
        // Notifications are marked read, and the read status broadcast, only for a signed-in user
        // with a positive id.
        if (userCache != null && userCache.getUserId() > 0) {
            WorkoutDataStore.markNotificationsRead(String.valueOf(userCache.getUserId()));
            HighFiveCommentNotificationEvent.postReadStatus(true);
        }
    }

    private void loadNews()
    {
        presenter5.loadBadges();
    }

    class NewsAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        private Context context;

        public NewsAdapter(Context context)
        {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused only when it carries a holder tag; otherwise a fresh row is
            // inflated and tagged.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder)convertView.getTag();
            }

            if (convertView == null || holder == null) {
                convertView = inflater.inflate(R.layout.item_notification, null);
                holder = new ViewHolder();

                holder.avatarView = (CircleFadingNetworkImageView)convertView.findViewById(R.id.imageViewAvatar);
                holder.nameView = (TextView)convertView.findViewById(R.id.textViewFriendName);
                holder.messageView = (TextView)convertView.findViewById(R.id.textViewMassage);

                convertView.setTag(holder);
            }

            final RecentActivity item = (RecentActivity)getItem(position);
            holder.avatarView.setImageUrl(item.getPictureUrl(), imageLoader);

            String name = item.getDisplayName();
            // High-five and comment entries wrap the display name in a formatted title, while
            // other types show the bare name.
            if ("highFive".equalsIgnoreCase(item.getType())) {
                name = getString(R.string.news_title_like, item.getDisplayName());
            }
            else if ("comment".equalsIgnoreCase(item.getType())) {
                name = getString(R.string.news_title_comment, item.getDisplayName());
            }

            SpannableString ss = new SpannableString(name);
            // The clickable span covers the first occurrence of the display name in the title, so
            // the title must contain the name unchanged. For example, a three-letter name found at
            // index 5 gives a span from 5 to 8.
            int nameStart = name.indexOf(item.getDisplayName());

            final int textColor = getResources().getColor(R.color.text_message);
            ss.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    openProfileForActivity(item);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(textColor);
                    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    ds.setUnderlineText(false);
                }
            }, nameStart, nameStart + item.getDisplayName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.nameView.setText(ss);
            // LinkMovementMethod is needed for the clickable span to receive taps.
            holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());

            // High fives never show a message line, and other entries hide it when the message is
            // empty.
            if ("highFive".equalsIgnoreCase(item.getType()) || TextUtils.isEmpty(item.getMessage())) {
                holder.messageView.setVisibility(View.GONE);
            }
            else {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(item.getMessage());
            }

            // Listeners are reset on every bind because rows are recycled and must point at the
            // current item.
            holder.avatarView.setOnClickListener((v) -> { onAvatarClick(item, v); });
            convertView.setOnClickListener((v) -> { onItemClick(item, v); });

            return convertView;
        }

        private void onAvatarClick(RecentActivity item, View v)
        {
            openProfileForActivity(item);
        }

        private void onItemClick(RecentActivity item, View v)
        {
            // Entries without a positive post id open nothing; the id is narrowed to int for the
            // intent extra.
            if (item.getPostId() > 0) {
                openPostDetails((int)item.getPostId());
            }

        }
    }

    static class ViewHolder
    {
        CircleFadingNetworkImageView avatarView;
        TextView nameView;
        TextView messageView;
    }

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter5 = new BadgeListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        // An empty list is in place before the first load so the adapter can report zero rows.
        items = new ArrayList();

        adapter = new NewsAdapter(getActivity());
        listView = (ListView)rootView.findViewById(R.id.listViewNews);
        listView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.textViewNoNews);

        RunnerAndroidApplication application = (RunnerAndroidApplication)getActivity().getApplication();
        imageLoader = RunnerAndroidApplication.getInstance().getImageLoader();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Detaching here mirrors the attach in onViewCreated, pairing each created view with one
        // attach and one detach.
        presenter5.detachView();
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Go back if there is no session token
        if (PassportManager.getCurrentToken() == null) {
            // Navigating back and returning early skips both marking notifications read and any
            // pending reload.
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        TransparentActionBar toolbar = (TransparentActionBar)getActivity().findViewById(R.id.transparentActionBar);
        if (toolbar != null) {
            toolbar.setCenterText(R.string.news_label);
            toolbar.setRightButton(0, null);
            toolbar.show();
            toolbar.hideLeftButton();
        }

        // Notifications are marked read on each resume, and a reload deferred by a session end
        // runs now, after the flag is cleared.
        refreshUserCache();
        if (pendingRefresh) {
            pendingRefresh = false;
            loadNews();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        presenter5.attachView(this);
        // Each new view attaches the presenter and triggers a fresh load, so a recreated view also
        // reloads.
        loadNews();
    }

    @Override
    public void showBadges(List badges)
    {
        // A null result is treated as an empty list, which shows the empty-state view.
        if (badges != null) {
            this.items = badges;
        }
        else {
            this.items = new ArrayList();
        }

        if (this.items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(Throwable t)
    {
        // Network unavailability gets a fixed connection alert, other runner exceptions show their
        // own friendly title and message, and any other throwable shows no alert. The empty view
        // is shown in every case.
        if (t instanceof RunnerException) {
            RunnerException re = (RunnerException)t;
            if (re instanceof RunnerNetworkUnavailableException) {
                showAlert(R.string.comment_dialog_no_connect_title, R.string.comment_dialog_no_connect_message);
            }
            else {
                showAlertText(re.getCustomerFriendlyTitle(), re.getCustomerFriendlyMessage("load notifications"));
            }
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBusy(boolean busy)
    {
        // Busy shows the base fragment's loading indicator, and not busy hides it.
        if (busy) {
            setLoading3(true);
        }
        else {
            hideLoading2();
        }
    }

    @Override
    public void onRefresh()
    {
        loadNews();
    }

    // endregion
}
