/*
 * Shows a phone contact in the user row layout, with the action button set to invite. A click
 * passes the last bound contact to the ContactListener. It never calls the inherited bind for
 * users, so none of UserViewHolder's follow, accept or row click wiring is set up.
 */
package app.connections;

import android.view.View;

import androidx.annotation.NonNull;

import app.connections.BaseConnectionsAdapter.ContactListener;
import app.connections.BaseConnectionsAdapter.ConnectionListener;

import com.pelvivio.aps.runner.model.data.RunnerContact;
import com.pelvivio.aps.runner.ui.widget.CommunityActionButton;
import com.pelvivio.consumer.passport.service.MobileUser;

public class InviteContactViewHolder extends UserViewHolder {

    private RunnerContact contact;
    ContactListener listener2;

    InviteContactViewHolder(final View itemView, ConnectionListener listener, ContactListener listener2, int mode, MobileUser user) {
        super(itemView, listener, mode, user);
        this.listener2 = listener2;
        // Installed once here, not on each bind. The lambda uses the constructor argument, which
        // is the same listener as the field.
        this.actionButton.setOnClickListener(v -> onInviteClick(listener2, v));

    }

    private void onInviteClick(ContactListener listener2, View v) {
        // Before the first bind the contact is null, and a click does nothing.
        if (this.contact != null) {
            listener2.onContactClick(this.contact);
        }
    }

    static InviteContactViewHolder create(@NonNull View itemView, ConnectionListener listener, ContactListener listener2, MobileUser user) {
        return new InviteContactViewHolder(itemView, listener, listener2, 4, user);
    }

    @Override
    int getViewType() {
        return 4;
    }

    public void bind(RunnerContact contact) {
        this.contact = contact;
        this.actionButton.setType(CommunityActionButton.Type.INVITE);
        this.nameView.setText(contact.getDisplayName());
    }
}
