/*
 * Renders either section header: a count title and one action button whose meaning follows the
 * last bind. bindOnApp sets onApp and may show follow-all; bindNotOnApp clears onApp and may show
 * invite-all. A click goes through performAction, which sends onInviteClicked to the
 * ConnectionListener when onApp is true and onInviteMore to the ContactListener otherwise.
 */
package app.connections;

import android.view.View;
import android.widget.TextView;

import app.connections.BaseConnectionsAdapter.ContactListener;
import app.connections.BaseConnectionsAdapter.ConnectionListener;

import com.pelvivio.aps.runner.ui.widget.CommunityActionButton;
import com.pelvivio.aps.tenk.R;

public class InviteHeaderViewHolder extends ConnectionViewHolder {

    private TextView titleView;
    private CommunityActionButton actionButton;
    private View topLine;
    private ConnectionListener inviteListener;
    private ContactListener contactListener;
    /**
     * Written by bindCount on every bind and read on click, so the button acts for whichever
     * section the holder last showed.
     */
    private boolean onApp;


    InviteHeaderViewHolder(View itemView, ConnectionListener inviteListener, ContactListener contactListener) {
        super(itemView);
        this.inviteListener = inviteListener;
        this.contactListener = contactListener;
        actionButton = itemView.findViewById(R.id.action_button);
        titleView = itemView.findViewById(R.id.tv_header_title);
        topLine = itemView.findViewById(R.id.view_top_line);
        actionButton.setOnClickListener(v -> onClick(v));

    }

    private void onClick(View v) {
        performAction();
    }

    /**
     * For count 1 on the app the title reads "1 Friend on " followed by the app_name string. For 0
     * or 3 contacts it reads "0 Friends not on ..." or "3 Friends not on ...".
     */
    private void bindCount(int count, boolean isOnApp) {
        this.onApp = isOnApp;
        StringBuilder titleText = new StringBuilder();
        String friendString = count == 1 ? "Friend" : "Friends";
        String appName = itemView.getResources().getString(R.string.app_name);
        if (isOnApp) {
            titleText.append(count)
                    .append(" ")
                    .append(friendString)
                    .append(" on ")
                    .append(appName);
        } else {
            titleText.append(count)
                    .append(" ")
                    .append(friendString)
                    .append(" not on ")
                    .append(appName);
        }
        titleView.setText(titleText.toString());
    }

    /**
     * Invite-all shows only when there is at least one contact; a zero or negative count hides the
     * button.
     */
    private void showInviteAll(int count) {
        if (count > 0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setType(CommunityActionButton.Type.INVITE_ALL);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    private void showFollowAll(boolean show) {
        if (show) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setType(CommunityActionButton.Type.FOLLOW_ALL);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    int getViewType() {
        return 3;
    }


    /**
     * The top line shows above this header and is hidden on the first one. It is set on every
     * bind, so a recycled holder shows the right line for its section.
     */
    public void bindNotOnApp(int contactCount) {
        bindCount(contactCount, false);
        showInviteAll(contactCount);
        topLine.setVisibility(View.VISIBLE);
    }

    public void bindOnApp(int friendCount, boolean showFollowAll) {
        bindCount(friendCount, true);
        showFollowAll(showFollowAll);
        topLine.setVisibility(View.GONE);
    }

    /**
     * Before any bind, onApp is false and a click goes to onInviteMore.
     */
    private void performAction() {
        if (onApp) {
            inviteListener.onInviteClicked();
        } else {
            contactListener.onInviteMore();
        }
    }

}
