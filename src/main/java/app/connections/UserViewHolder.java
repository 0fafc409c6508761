/*
 * Binds one other user into a row with a name, a main action button and an accept/cancel pair. The
 * mode is fixed by the factory method (1 requests, 2 followers, 3 friends). Together with the
 * user's sharing statuses, it decides which controls show and where clicks go. Each click handler
 * checks that a user is bound and a listener exists before calling the ConnectionListener with the
 * bound user.
 */
package app.connections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.connections.BaseConnectionsAdapter.ConnectionListener;

import com.pelvivio.aps.runner.ui.widget.CommunityActionButton;
import com.pelvivio.aps.runner.ui.widget.ConnActionsWidget;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.pojo.MobileUser;

class UserViewHolder extends ConnectionViewHolder {

    private MobileUser user;
    private com.pelvivio.consumer.passport.service.MobileUser currentUser;
    /**
     * Package-visible so InviteContactViewHolder can reuse the name view and action button.
     */
    TextView nameView;
    CommunityActionButton actionButton;
    private ConnActionsWidget acceptButton;
    private ConnActionsWidget cancelButton;
    private ConnectionListener listener;
    // 1: requests, 2: followers, 3: friends, 4: contacts
    private final int mode;

    UserViewHolder(View itemView, ConnectionListener listener, int mode,
                   com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        actionButton = (CommunityActionButton) itemView.findViewById(R.id.action_button);
        acceptButton = (ConnActionsWidget) itemView.findViewById(R.id.action_accept);
        acceptButton.setActionType(ConnActionsWidget.ActionType.ACCEPT);
        cancelButton = (ConnActionsWidget) itemView.findViewById(R.id.action_cancel);
        cancelButton.setActionType(ConnActionsWidget.ActionType.CANCEL);
        this.listener = listener;
        this.mode = mode;
        this.currentUser = currentUser;
    }

    /**
     * Called from the accept button; reports the bound user through onUserClicked.
     */
    private void acceptUser() {
        if (this.user != null && listener != null) {
            listener.onUserClicked(this.user);
        }
    }

    /**
     * Called from the action button when canFollow holds; reports the user through onFollowUser.
     */
    private void denyUser() {
        if (this.user != null && listener != null) {
            listener.onFollowUser(this.user);
        }
    }

    /**
     * Called from the action button when isFollowing holds; reports the user through
     * onUnfollowUser.
     */
    private void unfollowUser() {
        if (this.user != null && listener != null) {
            listener.onUnfollowUser(this.user);
        }
    }

    /**
     * Called from the cancel button; reports the user through onAcceptRequest.
     */
    private void cancelUser() {
        if (this.user != null && listener != null) {
            listener.onAcceptRequest(this.user);
        }
    }

    /**
     * Only request mode can have a pending request. The check reads the user sharing status, not
     * the friend sharing status that sets the button type.
     */
    private boolean isPendingRequest(MobileUser user) {
        return 1 == mode
                && MobileUser.ShareStatus.REQUESTED.equals(user.getUserSharing());
    }

    /**
     * Called on a whole-row click; reports the user through onRemoveFollower.
     */
    private void connectUser() {
        if (this.user != null && listener != null) {
            listener.onRemoveFollower(this.user);
        }
    }


    private void onAcceptClick(View v) {
        acceptUser();
    }

    private void onCancelClick(View v) {
        cancelUser();
    }

    private void onUnfollowClick(View v) {
        unfollowUser();
    }

    private void onDenyClick(View v) {
        denyUser();
    }

    private void onConnectClick(View v) {
        connectUser();
    }


    static UserViewHolder createFriend(@NonNull View itemView,
                                       ConnectionListener listener,
                                       com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        return new UserViewHolder(itemView, listener, 3, currentUser);
    }

    static UserViewHolder createRequest(@NonNull View itemView,
                                        ConnectionListener listener,
                                        com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        return new UserViewHolder(itemView, listener, 1, currentUser);
    }

    static UserViewHolder createFollower(@NonNull View itemView,
                                         ConnectionListener listener,
                                         com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        return new UserViewHolder(itemView, listener, 2, currentUser);
    }

    @Override
    int getViewType() {
        return 2;
    }

    /**
     * canFollow and isFollowing split on whether friend sharing is NO or null, so at most one is
     * true. Both are false for a pending request.
     */
    boolean canFollow(MobileUser user) {
        return !isPendingRequest(user)
                && (user.getFriendSharing() == null || MobileUser.ShareStatus.NO.equals(user.getFriendSharing()));
    }

    boolean isFollowing(MobileUser user) {
        return !isPendingRequest(user) && user.getFriendSharing() != null
                && !MobileUser.ShareStatus.NO.equals(user.getFriendSharing());
    }

    /**
     * True for every row in friend mode and for non-pending rows in request mode. Follower rows
     * get a row click only through canFollow.
     */
    boolean showConnectButton(MobileUser user) {
        return ((1 == mode && !isPendingRequest(user))
                || (3 == mode));
    }

    public void bind(MobileUser user) {
        this.user = user;

        // A null currentUser skips the self check, so no row is treated as the viewer's own.
        if (currentUser != null && user.getUserId().longValue() == currentUser.getUserId()) {
            actionButton.setType(CommunityActionButton.Type.SELF);
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);

            // YES shows FOLLOWING and REQUESTED shows REQUEST; NO, null or any other status shows
            // FOLLOW.
            if (MobileUser.ShareStatus.YES.equals(user.getFriendSharing())) {
                actionButton.setType(CommunityActionButton.Type.FOLLOWING);
            } else if (MobileUser.ShareStatus.REQUESTED.equals(user.getFriendSharing())) {
                actionButton.setType(CommunityActionButton.Type.REQUEST);
            } else {
                actionButton.setType(CommunityActionButton.Type.FOLLOW);
            }

            boolean showingAccept = isPendingRequest(user);
            acceptButton.setVisibility(showingAccept ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(showingAccept ? View.VISIBLE : View.GONE);
            // Overrides the VISIBLE set above, so a pending request shows accept and cancel in
            // place of the action button.
            actionButton.setVisibility(showingAccept ? View.GONE : View.VISIBLE);

            if (showingAccept) {
                acceptButton.setOnClickListener(v -> onAcceptClick(v));
                cancelButton.setOnClickListener(v -> onCancelClick(v));
            }

            // A REQUESTED friend status counts as following, so its REQUEST button also calls
            // onUnfollowUser. NO or null reaches onDenyClick below instead.
            if (isFollowing(user)) {
                actionButton.setOnClickListener(v -> onUnfollowClick(v));
            }

            if (canFollow(user)) {
                actionButton.setOnClickListener(v -> onDenyClick(v));
            }
        }

        // Otherwise the row listener is cleared, so a recycled row keeps none from an earlier
        // user. For example, a friend-mode row always gets it, while a follower-mode row with
        // sharing YES gets none.
        if (showConnectButton(user) || canFollow(user)) {
            itemView.setOnClickListener(v -> onConnectClick(v));
        } else {
            itemView.setOnClickListener(null);
        }

        nameView.setText(user.getDisplayName());
    }
}
