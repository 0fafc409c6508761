/*
 * Shows a user's profile: a summary header with follow and unfollow actions, above a child
 * PostListFragment listing that user's posts. onCreate reads the arguments and builds the profile
 * and follow presenters, onViewCreated attaches them, and onActivityCreated starts loadProfile.
 * Results come back through the ProfileView and FollowView callbacks. bindUserSummary decides
 * whether the header shows and then installs a new post list, and every follow change reloads the
 * profile. As the app bar collapses, the host AbsFixedHeaderActivity's header alpha follows the
 * scroll offset, but only while summaryVisible is set.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListFragment;
import com.pelvivio.aps.runner.ui.widget.BottomOptionsDialog;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorProgressBar;
import com.pelvivio.aps.tenk.R;
import com.google.android.material.appbar.AppBarLayout;

import app.ui2.BaseFragment;
import social.presenter.FollowContract;
import social.presenter.FollowPresenter;
import social.presenter.FollowView;
import social.presenter.ProfileContract;
import social.presenter.ProfilePresenter;
import social.presenter.ProfileView;

public class ProfileFeedFragment extends BaseFragment implements ProfileView, FollowView, ViewUserSummary.SessionListener {
    private static final String ARGS_USER_ID = "ARGS_USER_ID";
    private static final String ARGS_USER_DISPLAY_NAME = "ARGS_USER_DISPLAY_NAME";
    private static final String ARGS_GLOBAL_NO_SESSION = "ARGS_GLOBAL_NO_SESSION";
    private ProfileContract presenter;
    private FollowContract followPresenter;
    private long userId;
    private String displayName;
    private boolean globalNoSession;
    /**
     * Last offset applied to the header. Setting it to -1 forces the next applyHeaderOffset to
     * update the alpha.
     */
    private int headerOffset = -1;
    /**
     * Stays -1 until loadCurrentUser finds a session user.
     */
    private long sessionUserId = -1;
    private ViewUserSummary userSummary;
    private TrainerColorProgressBar progressBar;
    private BottomOptionsDialog optionsDialog;
    /**
     * Gate for header alpha updates. It is written only by setRefreshing and reset in
     * onViewCreated.
     */
    private boolean summaryVisible = false;
    private PostListFragment postListFragment;

    public ProfileFeedFragment() {
    }

    public static ProfileFeedFragment newInstance(long userId, String displayName, boolean globalNoSession) {
        ProfileFeedFragment fragment = new ProfileFeedFragment();

        Bundle args = new Bundle();
        args.putLong(ARGS_USER_ID, userId);
        args.putString(ARGS_USER_DISPLAY_NAME, displayName);
        args.putBoolean(ARGS_GLOBAL_NO_SESSION, globalNoSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has read userId and displayName, which isOwnProfile and the name
        // fallback depend on.
        loadCurrentUser();

        presenter.attachView(this);
        followPresenter.attachView(this);

        // Ignores app bar offsets until a summary has been bound.
        summaryVisible = false;
        bindAppBar(view);

        userSummary = view.findViewById(R.id.layout_user_summary);
        userSummary.setLoginDelegate(this);
        userSummary.setVisibility(View.GONE);

        progressBar = (TrainerColorProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        optionsDialog = view.findViewById(R.id.dialog_options);
        optionsDialog.setVisibility(View.GONE);
    }

    private void bindAppBar(View view) {
        AppBarLayout appBar = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
    }

    /**
     * Display name order: the argument, then the signed-in user's name on the own profile, then
     * "this user" when both are empty.
     */
    private void loadCurrentUser() {
        com.pelvivio.consumer.passport.service.MobileUser currentUser = UserSession.getCurrentUser();
        if (currentUser != null) {
            sessionUserId = currentUser.getUserId();
            // The session name is used only when no name argument was given at all. An empty
            // string falls through to the default below.
            if (displayName == null && isOwnProfile()) {
                displayName = currentUser.getDisplayName();
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = "this user";
        }
    }

    private boolean isOwnProfile() {
        // A userId of 0, meaning no id argument, counts as the user's own profile.
        return userId == 0 || userId == sessionUserId;
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        applyHeaderOffset(offset);
    }

    private void applyHeaderOffset(int offset) {
        if (!summaryVisible) {
            return;
        }
        // min is the negative header height, and offsets beyond it are clamped. With a height of
        // 200, min is -200: an offset of -100 gives alpha 0.5, and -300 clamps to -200 for alpha
        // 1. A height of 0 always gives alpha 1.
        int min = userSummary.getLayoutHeight() * -1;
        if (offset < min) {
            offset = min;
        }
        // Repeated offsets skip the alpha update.
        if (headerOffset != offset) {
            float headerAlpha = min == 0 ? 1 : (float) offset / min;
            AbsFixedHeaderActivity activity = (AbsFixedHeaderActivity) getActivity();
            activity.setHeaderAlpha(headerAlpha);
            headerOffset = offset;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong(ARGS_USER_ID, 0);
        displayName = getArguments().getString(ARGS_USER_DISPLAY_NAME);
        globalNoSession = getArguments().getBoolean(ARGS_GLOBAL_NO_SESSION, false);
        // don't set global no session if we lack the user id
        if (globalNoSession && userId <= 0) {
            globalNoSession = false;
        }
        // Presenters exist before the view does. They are attached in onViewCreated and detached
        // in onDestroyView.
        presenter = new ProfilePresenter(userId, globalNoSession);
        followPresenter = new FollowPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles are set only for an AbsFixedHeaderActivity host: the fixed "my posts" string on
        // the own profile, otherwise the resolved display name.
        if (getActivity() instanceof AbsFixedHeaderActivity) {
            AbsFixedHeaderActivity activity = (AbsFixedHeaderActivity) getActivity();
            if (isOwnProfile()) {
                activity.setTitleRes(R.string.feed_me_my_posts);
            } else {
                activity.setTitleText(displayName);
            }
            activity.setupBackButton();
        }
    }

    public void showNetworkError() {
        showAlertMessage(R.string.exception_title_connection,
                getString(R.string.exception_message_network_unavailable, "load my feed"));
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        followPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onError(Throwable e) {
        // Throwables that are not RunnerExceptions produce no alert.
        if (e instanceof RunnerNetworkUnavailableException) {
            showNetworkError();
        } else if (e instanceof RunnerException) {
            RunnerException exception = (RunnerException) e;
            showAlertText(exception.getCustomerFriendlyTitle(),
                    exception.getCustomerFriendlyMessage("Follow User"));
        }
    }

    public void setSummaryVisible(boolean visible) {
        // setRefreshing(true) sets summaryVisible even when hiding the header, so the forced
        // applyHeaderOffset(0) below always runs. With a nonzero height, offset 0 gives alpha 0.
        setRefreshing(true);
        if (visible) {
            userSummary.setVisibility(View.VISIBLE);
        } else {
            userSummary.setVisibility(View.GONE);
        }
        headerOffset = -1;
        applyHeaderOffset(0);
    }

    private void bindUserSummary(UserSummaryWithBadges summary) {
        // The header is hidden for GLOBAL users and on the own profile. The post list is shown in
        // every case.
        if (MobileUser.UserType.GLOBAL.name().equals(summary.getUserSummary().getUserType()) || isOwnProfile()) {
            setSummaryVisible(false);
        } else {
            setSummaryVisible(true);
            userSummary.bind(summary, new ViewUserSummary.UserActionListener() {
                @Override
                public void onShareStatusTapped(MobileUser user) {
                    // unfollow
                    showUnfollowDialog(user.getUserId());
                }

                @Override
                public void onFollowTapped(MobileUser user) {
                    // follow
                    showFollowDialog(user.getUserId());
                }
            });
        }
        showProfile();
    }

    private void showFollowDialog(long userId) {
        // The shared BottomOptionsDialog is cleared and refilled on each use, so only the current
        // pair of options remains.
        optionsDialog.clearOptions()
                .addOption("Follow", v -> onFollowConfirmed(userId, v))
                .addOption("Cancel", this::onFollowCancelled)
                .show();
    }

    private void showUnfollowDialog(long userId) {
        optionsDialog.clearOptions()
                .addOption("Unfollow", v -> onUnfollowConfirmed(userId, v))
                .addOption("Cancel", this::onUnfollowCancelled)
                .show();
    }

    private void onFollowConfirmed(long userId, View v) {
        followPresenter.follow(userId);
        optionsDialog.hide();
    }

    private void onFollowCancelled(View v) {
        optionsDialog.hide();
    }

    private void onUnfollowConfirmed(long userId, View v) {
        followPresenter.unfollow(userId);
        optionsDialog.hide();
    }

    private void onUnfollowCancelled(View v) {
        optionsDialog.hide();
    }

    @Override
    public void showFollowed(boolean followed) {
        // Any follow change reloads the profile, so the header shows the server's follow state.
        presenter.loadProfile();
    }

    @Override
    public void showFollowResult(boolean success) {
        presenter.loadProfile();
    }

    @Override
    public void showError(Throwable e) {
        // display default, non-error view if possible
        bindUserSummary(new UserSummaryWithBadges());
        if (e instanceof RunnerNetworkUnavailableException) {
            showNetworkError();
        } else if (e instanceof RunnerException) {
            RunnerException exception = (RunnerException) e;
            showAlertText(exception.getCustomerFriendlyTitle(),
                    exception.getCustomerFriendlyMessage("Load User Summary"));
        }
    }

    @Override
    public void showUserSummary(UserSummaryWithBadges summary) {
        bindUserSummary(summary);
    }

    @Override
    public void setBusy(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSessionRequired() {
        // Launch passport login.
        LoginPassportDialog.show(getParentFragmentManager(), R.id.main_content);
    }

    @Override
    public void showPrivateProfile() {
        // Removes the list for a private profile. The null check makes repeated calls do nothing.
        if (postListFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(postListFragment);
            transaction.commitAllowingStateLoss();
            postListFragment = null;
        }
    }

    @Override
    public void resetFollowState() {
        showPrivateProfile();
        setSummaryVisible(false);
    }

    @Override
    public void showProfile() {
        // get fragment manager
        FragmentManager fragmentManager = getChildFragmentManager();

        // Each call builds a new list fragment, and replace swaps out any previous one in
        // R.id.content. The host accepts every feed type.
        postListFragment  = PostListFragment.newInstanceForUser(PostListContract.FeedType.PROFILE, null, userId);
        postListFragment.setHost(feedType -> true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, postListFragment);
        // Committing with allowed state loss lets this run after state is saved, but such a change
        // may be missing when the fragment is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only stores the flag that gates applyHeaderOffset; nothing is drawn here.
        summaryVisible = refreshing;
    }
}
