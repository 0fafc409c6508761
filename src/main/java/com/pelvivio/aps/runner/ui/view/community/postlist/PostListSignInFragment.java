/*
 * Shows a community post list that switches to a sign-in prompt when no user is logged in.
 * newInstanceForUser packs the feed type, a user id and a top offset into the fragment arguments.
 * addEmptyMessage builds an overlay that holds both a "no posts" text and a sign-in message; the
 * message contains a clickable link that opens the passport login dialog. onResume and
 * refreshIfNeeded compare the current passport token and profile user id against the cached
 * signedIn and userId2 values, and reload the list when either has changed. setEmptyVisible
 * decides which part of the overlay is shown and whether swipe-to-refresh is enabled.
 */
package com.pelvivio.aps.runner.ui.view.community.postlist;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.service.MobileUser;

public class PostListSignInFragment extends PostListFragment {

    private View textViewNoPosts;
    private View layoutNotSignIn;
    private View notSignInView;

    private boolean refreshPending = false;

    /**
     * Tri-state flag: null means the sign-in state has not been checked since the view was
     * created, so the next onResume or refreshIfNeeded treats it as changed.
     */
    protected Boolean signedIn = null;
    /**
     * Profile user id seen at the last signed-in check; starts at -1 and is replaced when a check
     * reads a different id from the token's profile.
     */
    protected long userId2 = -1;

    /**
     * Static entry point that the ClickableSpan in addEmptyMessage calls to open the login dialog
     * on the given fragment.
     */
    static void onSignInLinkClicked(PostListSignInFragment postListSignInFragment) {
        postListSignInFragment.showLoginDialog();
    }

    private void showLoginDialog() {
        // Shows the passport login dialog through the parent fragment manager, with the activity's
        // root content view as the container id.
        LoginPassportDialog.show(getParentFragmentManager(), android.R.id.content);

    }

    public static PostListSignInFragment newInstance(PostListContract.FeedType type) {
        return newInstanceForUser(type, -1);
    }

    public static PostListSignInFragment newInstanceForUser(PostListContract.FeedType feedType, long argUserId) {
        PostListSignInFragment fragment = new PostListSignInFragment();

        Bundle args = new Bundle();
        // A null feed type is stored as ordinal 0; newInstance passes -1 as the user id.
        args.putInt("ARGS_FEED_TYPE", feedType == null ? 0 : feedType.ordinal());
        args.putLong("ARGS_USER_ID", argUserId);
        // The community tab height is wrapped in Config and later read back as the overlay's top
        // margin.
        final int topOffset = RunnerAndroidApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.community_tab_height);
        args.putParcelable("ARGS_CONFIG", new Config(topOffset));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void setEmptyVisible(boolean isVisible) {
        boolean isSignedIn = UserSession.isLoggedIn();
        // signed in => "no posts" text, otherwise the sign-in prompt
        if (isSignedIn) {
            layoutNotSignIn.setVisibility(View.GONE);
            textViewNoPosts.setVisibility(View.VISIBLE);
        } else {
            layoutNotSignIn.setVisibility(View.VISIBLE);
            textViewNoPosts.setVisibility(View.GONE);
        }
        // The overlay is hidden only when the user is signed in and no empty state is requested;
        // for example, signed out with isVisible false still shows it, so the sign-in prompt stays
        // on screen.
        notSignInView.setVisibility(isSignedIn && !isVisible ? View.GONE : View.VISIBLE);
        // if user not sign in => no swipe refresh
        refreshLayout.setEnabled(isSignedIn);
    }

    /**
     * When signed in this passes false, which hides the overlay; when signed out it passes true,
     * which shows the sign-in prompt.
     */
    protected void onSignInStateChanged(boolean signedIn) {
        // post view or sign in view
        setEmptyVisible(!signedIn);
    }

    @Override
    protected void addEmptyMessage(View rootView) {
        // Inflated without a parent and then added to rootView, so rootView must be a ViewGroup;
        // the overlay stays GONE until setEmptyVisible shows it.
        notSignInView = View.inflate(getContext(), R.layout.view_post_list_not_sign_in, null);
        textViewNoPosts = notSignInView.findViewById(R.id.text_view_no_posts);
        layoutNotSignIn = notSignInView.findViewById(R.id.layout_not_sign_in);
        TextView textViewMessage = notSignInView.findViewById(R.id.text_view_message);
        String innerMessage = getString(R.string.post_message_sign_in);
        // The sign-in phrase is substituted into the full message, and its first occurrence in
        // that message becomes the clickable range.
        String fullMessage = getString(R.string.post_message_not_sign_in, innerMessage);
        SpannableString spannableString = new SpannableString(fullMessage);
        // The link color follows the current trainer's header background color, and the link is
        // drawn without an underline.
        final int color = getResources().getColor(RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg(), null);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onSignInLinkClicked(PostListSignInFragment.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, fullMessage.indexOf(innerMessage),
                fullMessage.indexOf(innerMessage) + innerMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        textViewMessage.setText(spannableString);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the link
        // would be styled but not clickable.
        textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the overlay down by config's top offset, which newInstanceForUser sets to the
        // community tab height.
        layoutParams.topMargin = config.getTopOffset();
        ((ViewGroup) rootView).addView(notSignInView, layoutParams);

        notSignInView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean forceReload = false;
        boolean cachedSignInState;

        // A non-null passport token counts as signed in.
        Token token = PassportManager.getCurrentToken();
        if (token != null) {
            cachedSignInState = true;
        } else {
            cachedSignInState = false;
        }

        if (refreshPending) {
            refreshPending = false;
            forceReload = true;
        }

        // On the first check after the view is created (signedIn is null), or after a sign-in or
        // sign-out, this updates the overlay and forces a reload.
        if (signedIn == null || signedIn != cachedSignInState) {
            signedIn = cachedSignInState;
            forceReload = true;
            onSignInStateChanged(signedIn);
        }

        // Only when signed in and no reload is pending yet, a different profile user id, such as
        // another account signing in, forces a reload; if the profile is missing, userId2 is kept
        // and nothing reloads.
        if (!forceReload && signedIn) {
            MobileUser user = token.getProfile(MobileUser.class);
            long currentUserId = (user != null) ? user.getUserId() : userId2;
            if (userId2 != currentUserId) {
                userId2 = currentUserId;
                forceReload = true;
            }
        }

        if (forceReload) {
            reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset so that the next onResume sees a state change and reloads the newly created view.
        signedIn = null;
    }

    @Override
    protected void reload() {
        super.reload();
        // Reapplies the overlay after every reload, based on UserSession's login state.
        setEmptyVisible(!UserSession.isLoggedIn());
    }

    @Override
    protected boolean refreshIfNeeded() {
        // When the parent has already handled the refresh, this returns false without checking the
        // sign-in state.
        if (super.refreshIfNeeded()) {
            return false;
        }

        boolean needReload = false;
        boolean cachedSignInState;

        Token token = PassportManager.getCurrentToken();
        if (token != null) {
            cachedSignInState = true;
        } else {
            cachedSignInState = false;
        }

        // Runs the same sign-in and user-id checks as onResume, but without the pending-refresh
        // flag; the return value tells the caller whether reload ran.
        if (signedIn == null || signedIn != cachedSignInState) {
            signedIn = cachedSignInState;
            needReload = true;
            onSignInStateChanged(signedIn);
        }

        if (!needReload && signedIn) {
            MobileUser user = token.getProfile(MobileUser.class);
            long currentUserId = (user != null) ? user.getUserId() : userId2;
            if (userId2 != currentUserId) {
                userId2 = currentUserId;
                needReload = true;
            }
        }

        if (needReload) {
            reload();
        }

        return needReload;
    }
}
