/*
 * Shows a paged feed of posts in a RecyclerView. It acts as the view for a FeedPresenter and as
 * the listener for actions on each post. onCreate reads the feed type, the layout config and the
 * user id from the arguments, builds the presenter for that user and observes the login status.
 * onViewCreated attaches the presenter, builds the adapter over the local post list and hooks
 * endless scrolling to presenter.loadMore. The presenter sends data back through showLoading,
 * showPosts and resetFeed. The onEvent handlers reload the feed or update single posts in place. A
 * weakly held host decides whether this feed type may be shown, which controls the refresh on
 * resume and the error alerts.
 */
package com.pelvivio.aps.runner.ui.view.community.postlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PostListAdapter;

import app.events.CommentHighFivePostEvent;
import app.events.LoginStatusChangedEvent;
import app.events.SessionEndedEvent;
import app.ui2.BaseFragment;
import app.ui2.Refreshable;
import app.utils.DensityUtils;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.model.data.feed.PostCheer;
import com.pelvivio.aps.runner.model.data.feed.PostComment;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.presenter.community.PostListContract.FeedType;
import com.pelvivio.aps.runner.ui.view.community.FeedProfileActivity;
import com.pelvivio.aps.runner.ui.view.community.PostDetailsActivity;
import com.pelvivio.aps.runner.ui.view.community.feed.ViewPost;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.pelvivio.aps.tenk.R;

import app.decoration.DividerDecoration;
import app.decoration.EndlessScrollListener;
import app.decoration.SpacingDecoration;
import app.decoration.TabBottomSpaceDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import social.presenter.FeedPresenter;
import social.presenter.FeedView;

public class PostListFragment extends BaseFragment implements FeedView, ViewPost.PostListener {
    /**
     * The host is held only through the weak reference set by setHost. Once that reference is
     * cleared, isHostAttached treats the host as absent.
     */
    public interface FeedAccessListener {
        /**
         * Called to determine if the host lets the feed of the given type be shown.
         *
         * @param type feed type
         * @return true if the host can view a feed of that type
         */
        boolean canViewFeed(FeedType type);
    }

    /**
     * Layout settings passed through the fragment arguments. topOffset is a pixel value: it is
     * added to the empty message's top margin, to the refresh spinner's start offset and to the
     * top spacing decoration. It defaults to 0.
     */
    public static class Config implements Parcelable {
        private int topOffset = 0;

        public Config() {
        }

        public Config(int topOffset) {
            this.topOffset = topOffset;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them. Any new field needs
         * matching changes in both methods.
         */
        protected Config(Parcel in) {
            topOffset = in.readInt();
        }

        public int getTopOffset() {
            return topOffset;
        }

        /**
         * PARCELABLE
         */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(topOffset);
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }

    /**
     * Never null after onCreate, which falls back to a default Config.
     */
    protected Config config;

    private PostListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView messageView;
    private FeedPresenter presenter;

    /**
     * -1 is passed to the presenter when no user is given; newInstance also passes -1.
     */
    private long userId = -1;
    /**
     * Kept only when the arguments have no feed type. A null type passed to the factory is stored
     * as ordinal 0 instead, which maps to the first FeedType constant.
     */
    private FeedType feedType = FeedType.PROFILE;

    // posts loaded so far
    private List<Post> posts = new ArrayList<>();

    /**
     * Set when a session ends while the fragment is not resumed. refreshIfNeeded reads it and
     * resets it.
     */
    protected boolean pendingReload = false;
    /**
     * The last login state seen. onLoginStateChanged reloads only when a new value differs from
     * it.
     */
    private boolean loggedIn;

    // request ids of the events already handled
    private Set<String> seenEventIds = new HashSet<>();
    /**
     * A weak reference, so this fragment does not keep its host alive.
     */
    private WeakReference<FeedAccessListener> hostRef;

    /**
     * Reloads on every event and does not compare against loggedIn, unlike onLoginStateChanged.
     */
    public void onEvent(LoginStatusChangedEvent event) {
        reload();
    }

    /**
     * Handles the result of a comment or high five request.
     *
     * @param event post event signalling the result of the request
     */
    public void onEvent(CommentHighFivePostEvent event) {
        if (event == null) {
            return;
        }

        // The target is looked up in the adapter's list; updatePost later copies the changes into
        // this fragment's list.
        Post post = findPost(adapter.getPosts(), event.getPostId());
        // ignore everything if we can't match the target post
        if (post == null) {
            return;
        }

        // Events with a null request id are dropped. reload replaces the set, so ids from an
        // earlier load can be handled again afterwards.
        String requestId = event.getRequestId();
        if (requestId == null || seenEventIds.contains(requestId)) {
            // ignore. means we have already handled this one
            return;
        }
        seenEventIds.add(requestId);

        // now check if it is successful
        if (event.isSuccess()) {
            MobileUser user = UserSession.getCurrentUser();
            if (event.isComment()) {
                // add comment to post
                post.setCommentTotal(post.getCommentTotal() + 1);
                // A post with null comments gets a new list. That list is stored only if the new
                // comment is actually appended to it.
                List<PostComment> comments = post.getComments();
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                // add the new comment while fewer than three are shown
                if (user != null && comments.size() < 3) {
                    // The comment is built from the current user, with "" and null for the
                    // remaining fields and the default user type.
                    comments.add(new PostComment(user.getUserId(), user.getDisplayName(), event.getMessage(), "", null,
                            com.pelvivio.aps.runner.model.data.MobileUser.UserType.DEFAULT));
                    post.setComments(comments);
                }
            } else {
                // high five succeeded, update view.
                post.setHighFiveTotal(post.getHighFiveTotal() + 1);
                post.setCanIHighFive(false);

                List<PostCheer> cheers = post.getHighFives();
                if (cheers == null) {
                    cheers = new ArrayList<>();
                }

                if (user != null) {
                    // The current user is matched by display name, so a repeated success event, or
                    // a cheer already in the list, adds no second entry.
                    boolean found = false;
                    for (PostCheer cheer : cheers) {
                        if (cheer.getDisplayName().equals(user.getDisplayName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        cheers.add(new PostCheer(user.getUserId(), user.getDisplayName(), "", com.pelvivio.aps.runner.model.data.MobileUser.UserType.DEFAULT));
                    }
                    post.setHighFives(cheers);
                }
            }
            // No row index is looked up here, so the whole list is redrawn.
            updatePost(post);
            adapter.notifyDataSetChanged();
        } else {
            // a failed high five can be tried again
            if (!event.isComment()) {
                // tryHighFive disables the button before the request finishes. On failure it is
                // turned back on so the user can try again. A failed comment changes nothing.
                post.setCanIHighFive(true);
                updatePost(post);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEvent(SessionEndedEvent event) {
        // The reload runs only while resumed. Otherwise it is deferred to refreshIfNeeded on the
        // next resume, where the host allows it.
        if (isResumed()) {
            reload();
        } else {
            // reload once resumed
            pendingReload = true;
        }
    }

    /**
     * Copies the comment and high-five fields onto the post with the same id in this fragment's
     * list. If no such post exists, nothing happens.
     */
    private void updatePost(Post newPost) {
        Post currentPost = findPost(posts, newPost.getPostId());
        if (currentPost == null) {
            return;
        }
        currentPost.setCommentTotal(newPost.getCommentTotal());
        currentPost.setComments(newPost.getComments());
        currentPost.setHighFiveTotal(newPost.getHighFiveTotal());
        currentPost.setCanIHighFive(newPost.isCanIHighFive());
        currentPost.setHighFives(newPost.getHighFives());

    }

    private boolean isHostAttached() {
        // True only when a host was set, is still reachable and allows the current feed type.
        return (hostRef != null && hostRef.get() != null && hostRef.get().canViewFeed(getFeedType()));
    }

    private void onLoginStateChanged(Boolean isLoggedIn) {
        // Reloads only on a real change from the last recorded state, so a repeated value triggers
        // no reload.
        if (isLoggedIn != loggedIn) {
            // changed, reload
            loggedIn = isLoggedIn;
            reload();
        }
    }

    /**
     * FACTORY
     */

    public static PostListFragment newInstance(FeedType type, Config config) {
        // -1 means no specific user.
        return newInstanceForUser(type, config, -1);
    }

    /**
     * Creates a fragment for the given feed type, config and user.
     *
     * @param type   feed type, can be null
     * @param config layout config, can be null
     * @param userId id of user being requested
     * @return fragment
     */
    public static PostListFragment newInstanceForUser(FeedType type, Config config, long userId) {
        PostListFragment fragment = new PostListFragment();

        Bundle args = new Bundle();
        // The type is stored by ordinal, so the arguments depend on the declared order of
        // FeedType.
        args.putInt("ARGS_FEED_TYPE", type == null ? 0 : type.ordinal());

        // Leaving the config out makes onCreate fall back to a default Config.
        if (config != null) {
            args.putParcelable("ARGS_CONFIG", config);
        }

        args.putLong("ARGS_USER_ID", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * POST LISTENER
     */

    @Override
    public void onPostClicked(Post item) {
        openPostDetails(item, false);
    }

    @Override
    public void onUserClicked(long userId, String displayName, boolean globalNoSession) {
        // Login is required unless globalNoSession is true. When login is missing, the login
        // dialog is shown and nothing opens. The extra carries globalNoSession only while the user
        // is still logged out.
        if (!globalNoSession && ensureLoggedIn() == false) {
            return;
        }
        Intent profileIntent = new Intent(getActivity(), FeedProfileActivity.class);

        profileIntent.putExtra("EXTRA_USER_ID", userId);
        profileIntent.putExtra("EXTRA_USER_DISPLAY_NAME", displayName);
        profileIntent.putExtra("EXTRA_GLOBAL_NO_SESSION", globalNoSession && !UserSession.isLoggedIn());

        startActivity(profileIntent);
    }

    @Override
    public void onCommentClicked(Post item) {
        openPostDetails(item, true);
    }

    @Override
    public boolean onHighFiveRequested(long postId) {
        // Returns the inverse of tryHighFive. It is false when a high five was sent, or when it
        // was blocked by a missing user, a missing network or a missing post. It is true when
        // login is missing or the user already cheered the post.
        return !tryHighFive(postId);
    }

    @Override
    public FeedType getFeedType() {
        return feedType;
    }

    /**
     * BASEFRAGMENT
     */

    @Override
    public void onRefresh() {
        reload();
        // A parent that implements Refreshable is refreshed as well. The empty message stays
        // hidden until showPosts finds no posts again.
        if (getParentFragment() instanceof Refreshable) {
            ((Refreshable) getParentFragment()).refresh();
        }
        setEmptyVisible(false);
    }

    /**
     * INTERNAL
     */
    protected void setEmptyVisible(boolean isEmpty) {
        // messageView exists only after onCreateView has called addEmptyMessage.
        messageView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    protected void addEmptyMessage(View v) {
        // Inflated without a parent, then added to the fragment's root view with RelativeLayout
        // parameters. Its top margin is topOffset plus DensityUtils.dpToPx(100).
        messageView = (TextView) View.inflate(getContext(), com.pelvivio.aps.tenk.R.layout.view_post_list_message, null);
        messageView.setText(com.pelvivio.aps.tenk.R.string.community_list_no_posts);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = config.getTopOffset() + DensityUtils.dpToPx(100);

        ((ViewGroup) v).addView(messageView, layoutParams);
        messageView.setVisibility(View.GONE);
    }

    protected void openPostDetails(Post post, boolean showKeyboard) {
        // Opening the details to write a comment needs a login; opening them just to view the post
        // does not.
        if (showKeyboard && !ensureLoggedIn()) {
            return;
        }

        Intent detailsIntent = new Intent(getActivity(), PostDetailsActivity.class);
        detailsIntent.putExtra("EXTRA_POST", post);
        detailsIntent.putExtra("EXTRA_SHOW_KEYBOARD", showKeyboard);
        startActivity(detailsIntent);
    }

    protected boolean refreshIfNeeded() {
        // Reloads when a reload is pending or nothing is loaded yet, and returns whether a reload
        // was started.
        if (pendingReload || posts.size() == 0) {
            pendingReload = false;
            reload();
            return true;
        }

        return false;
    }

    public void scrollToTop(boolean autoLoad) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        // Reloads only when autoLoad is set and the list is empty.
        if (autoLoad && posts.size() == 0) {
            reload();
        }
    }

    protected boolean ensureLoggedIn() {
        // Without an attached activity the login check is skipped and the method returns true.
        if (getActivity() != null && !UserSession.isLoggedIn()) {
            LoginPassportDialog.show(getParentFragmentManager(), android.R.id.content);
            return false;
        }
        return true;
    }

    protected boolean tryHighFive(final long postId) {
        if (!ensureLoggedIn()) {
            return false;
        }

        MobileUser currentUser = UserSession.getCurrentUser();
        // Shows a connection alert with "post cheer" as the format argument and returns true, so
        // onHighFiveRequested returns false.
        if (currentUser == null || !RunnerAndroidApplication.isNetworkAvailable()) {
            showAlertMessage(com.pelvivio.aps.tenk.R.string.exception_title_connection, getString(com.pelvivio.aps.tenk.R.string.exception_message_network_unavailable, "post cheer"));
            return true;
        }

        Post post = findPost(adapter.getPosts(), postId);
        if (post == null) {
            return true;
        }

        int postIndex = indexOfPost(adapter.getPosts(), postId);

        // check whether the current user has already cheered this post
        boolean alreadyCheered = false;
        // As in onEvent, an existing cheer is found by matching the display name.
        if (post.getHighFives() != null) {
            for (PostCheer cheer : post.getHighFives()) {
                if (cheer.getDisplayName().equals(currentUser.getDisplayName())) {
                    alreadyCheered = true;
                    break;
                }
            }
        }

        if (!alreadyCheered) {
            // only when the post is shown by the adapter
            if (postIndex > -1) {
                // Sends the request and then disables the button at once. onEvent later confirms
                // the change or turns the button back on. Only this one row is redrawn.
                CommentDispatcher.getInstance().postHighFive(postId);

                post.setCanIHighFive(false);
                updatePost(post);
                adapter.notifyItemChanged(postIndex);
            }
        }

        // Returns true for a post the user has not cheered yet, even when its index is -1 and no
        // request was sent.
        return !alreadyCheered;
    }

    /**
     * Linear scan that returns the first match. A null or empty list gives -1, and findPost gives
     * null in the same cases.
     */
    protected int indexOfPost(List<Post> posts, long postId) {
        int index = -1;
        if (posts != null && !posts.isEmpty()) {
            for (int i = 0; i < posts.size(); i++) {
                if (postId == posts.get(i).getPostId()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    protected Post findPost(List<Post> posts, long postId) {
        if (posts != null && !posts.isEmpty()) {
            for (Post post : posts) {
                if (post.getPostId() == postId) {
                    return post;
                }
            }
        }
        return null;
    }

    /**
     * Clears the handled event ids before asking the presenter to refresh, so result events from
     * the new load are not dropped. resetFeed does not clear the posts itself; showLoading does
     * that.
     */
    protected void reload() {
        resetFeed();
        seenEventIds = new HashSet<>();
        presenter.refresh();
    }

    /**
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as -1 and keeps the PROFILE default.
            int index = getArguments().getInt("ARGS_FEED_TYPE", -1);
            if (index >= 0) {
                feedType = FeedType.values()[index];
            }

            // Null when no config was put in the arguments; the fallback below covers that case.
            this.config = getArguments().getParcelable("ARGS_CONFIG");

            this.userId = getArguments().getLong("ARGS_USER_ID", this.userId);
        }

        // fall back to the default config
        if (this.config == null) {
            this.config = new Config();
        }

        // The presenter is built before any reload can run; reload and onDestroyView both use it.
        presenter = new FeedPresenter(userId);

        LoginStatusViewModel loginStatusViewModel = new ViewModelProvider(requireActivity()).get(LoginStatusViewModel.class);
        // The observer is tied to this fragment's lifecycle and sends each status value to
        // onLoginStateChanged.
        loginStatusViewModel.getStatusResults().observe(this, this::onLoginStateChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.pelvivio.aps.tenk.R.layout.fragment_feed_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(com.pelvivio.aps.tenk.R.id.recycler_view);
        addEmptyMessage(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // remove ourselves as listener
        presenter.detach();
        // presenter.detach runs before super.onDestroyView.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the current login state, so a later status value reloads only if it differs from
        // this one.
        loggedIn = UserSession.isLoggedIn();
        // Refreshes and scrolls to the top only when the host allows this feed type.
        if (isHostAttached()) {
            refreshIfNeeded();
            // always start from the top of the list
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRefreshLayout();
        // Moves the refresh spinner's start position down by its own diameter plus the config's
        // top offset.
        refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset() + refreshLayout.getProgressCircleDiameter() + config.getTopOffset(), refreshLayout.getProgressViewEndOffset());

        presenter.attach(this);

        // The presenter is attached first, and the adapter gets its page size and this fragment's
        // current post list.
        adapter = new PostListAdapter(requireContext(), posts, this, presenter.getPageSize());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int firstVisibleItemPosition, int visibleItemCount, RecyclerView mRecyclerView) {
                // The next page number comes from the adapter.
                presenter.loadMore(adapter.getNextPage());
            }
        });

        recyclerView.addItemDecoration(new DividerDecoration.Builder(requireContext())
                .setHeightRes(com.pelvivio.aps.tenk.R.dimen.feed_list_divider_height)
                .build());

        // The top spacing is the feed padding plus the config's top offset.
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(com.pelvivio.aps.tenk.R.dimen.feed_list_padding) + config.getTopOffset()));
        recyclerView.addItemDecoration(new TabBottomSpaceDecoration(getResources().getDimensionPixelSize(com.pelvivio.aps.tenk.R.dimen.tab_bottom_height)));
    }

    /**
     * MVP VIEW
     */

    @Override
    public void showLoading() {
        // Clears the adapter and starts a new local list; showPosts then appends each page to
        // both.
        adapter.clear();
        posts = new ArrayList<>();
    }

    @Override
    public void showError(String title, String message) {
        // Errors are shown only while the host is attached and allows this feed type.
        if (!isHostAttached()) {
            return;
        }

        showAlertText(title, message);
    }

    @Override
    public void showErrorMessage(int message, String reason) {
        if (!isHostAttached()) {
            return;
        }

        showAlertMessage(message, reason);
    }

    @Override
    public void showPosts(List<Post> posts) {
        if (posts != null && !posts.isEmpty()) {
            posts.size();
            // Each page is appended to the local list and to the adapter, so the local list holds
            // every page loaded since the last showLoading.
            this.posts.addAll(posts);

            adapter.addPosts(posts);
        }
        // we will always show the empty message if we have nothing to show
        if (this.posts.size() == 0) {
            setEmptyVisible(true);
        }
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void resetFeed() {
        // Only ends the loading indicator; the posts are cleared in showLoading.
        hideLoading2();
    }

    public void setHost(FeedAccessListener listener) {
        // Each call replaces the reference. Passing null leaves isHostAttached false.
        hostRef = new WeakReference<>(listener);
    }

}
