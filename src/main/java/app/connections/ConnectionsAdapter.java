/*
 * Turns two lists into one scrolling list: a header at position 0, the friend rows, a second
 * header, then the contact rows. setData copies the lists and notes whether any friend's sharing
 * is NO. getItemViewType maps each position to 3, 2 or 4, and onCreateViewHolder builds the
 * matching holder. onBindViewHolder goes through bindHolder, which casts the holder by its own
 * view type and fetches the row's item with getItemAt. For 2 friends and 3 contacts there are 7
 * items: header 0, friends 1 and 2, header 3, contacts 4 to 6.
 */
package app.connections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.connections.BaseConnectionsAdapter.ContactListener;
import app.connections.BaseConnectionsAdapter.ConnectionListener;

import com.pelvivio.aps.runner.model.data.RunnerContact;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsAdapter extends RecyclerView.Adapter {

    private List friends;
    private List contacts;
    private ConnectionListener listener;
    private ContactListener contactListener;
    /**
     * Handed to every friend and contact holder, so a row showing this same user hides its action
     * button.
     */
    private com.pelvivio.consumer.passport.service.MobileUser currentUser;
    /**
     * Set by setData and passed to the first header, where true shows the follow-all button.
     */
    private boolean hasNoSharing;

    public ConnectionsAdapter(ConnectionListener listener, ContactListener contactListener, com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        this.listener = listener;
        this.contactListener = contactListener;
        this.currentUser = currentUser;

        // Starts from two empty lists, so the count is 2 and only the two headers show.
        setData(null, null);
    }

    private InviteContactViewHolder createContactHolder(@NonNull View itemView,
                                                        ConnectionListener listener) {

        return InviteContactViewHolder.create(itemView, listener, contactListener, currentUser);
    }

    private UserViewHolder createUserHolder(@NonNull View itemView,
                                            ConnectionListener listener) {
        return UserViewHolder.createFriend(itemView, listener, currentUser);
    }

    private int getInviteHeaderPosition() {
        return 0;
    }

    /**
     * Returns null for either header position. With 2 friends, position 2 gives friends.get(1),
     * position 3 gives contactPosition 0 (the contact header), and position 5 gives
     * contacts.get(1).
     */
    private Object getItemAt(int position) {
        if (position == 0) {
            return null;
        } else if (position - 1 < friends.size()) {
            return friends.get(position - 1);
        }

        //position is greater than friends

        int contactPosition = position - 1 - friends.size();

        if (contactPosition == 0) {
            return null;
        } else if (contactPosition - 1 < contacts.size()) {
            return contacts.get(contactPosition - 1);
        }

        return null;

    }

    /**
     * One past the last friend row: with 2 friends it is 3, and with none it is 1, right after the
     * first header.
     */
    private int getContactHeaderPosition() {
        return getInviteHeaderPosition() + friends.size() + 1;
    }

    /**
     * Takes the first e-mail of each contact that has one, so the result may be shorter than the
     * contact list. Every element must be a RunnerContact.
     */
    public List getContactEmails() {
        List emails = new ArrayList();

        for (int i = 0; i < contacts.size(); i++) {
            RunnerContact contact = (RunnerContact) contacts.get(i);

            if (contact.getEmails() != null && contact.getEmails().size() > 0) {
                //only contacts that have an e-mail
                emails.add(contact.getEmails().get(0));
            }
        }

        return emails;
    }

    public List getUnsharedUsers() {
        List unshared = new ArrayList();

        for (int i = 0; i < friends.size(); i++) {
            com.pelvivio.runner.pojo.MobileUser user = (com.pelvivio.runner.pojo.MobileUser) friends.get(i);

            // A null sharing status also counts as unshared, since YES.equals(null) is false.
            if (!com.pelvivio.runner.pojo.MobileUser.ShareStatus.YES.equals(user.getFriendSharing())) {
                unshared.add(user);
            }
        }

        return unshared;
    }


    public void bindHolder(@NonNull ConnectionViewHolder holder, int position) {
        // A header holder tells the two headers apart by position; any other position bound to it
        // gets no call.
        if (3 == holder.getViewType()) {
            if (getInviteHeaderPosition() == position) {
                ((InviteHeaderViewHolder)holder).bindOnApp(friends.size(), hasNoSharing);
            } else if (getContactHeaderPosition() == position) {
                ((InviteHeaderViewHolder)holder).bindNotOnApp(contacts.size());
            }
        } else if (2 == holder.getViewType()) {
            com.pelvivio.runner.pojo.MobileUser user = (com.pelvivio.runner.pojo.MobileUser)getItemAt(position);
            ((UserViewHolder)holder).bind(user);
        } else if (4 == holder.getViewType()) {
            RunnerContact contact = (RunnerContact)getItemAt(position);
            ((InviteContactViewHolder)holder).bind(contact);
        }
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Types 3 and 4 get their own holders, and every other type, including 2, falls through to
        // a friend row. Contact and friend rows inflate the same row layout.
        if (3 == viewType) {
            final View view = inflater.inflate(R.layout.layout_conn_header_contact, parent, false);
            return new InviteHeaderViewHolder(view, listener, contactListener);
        } else if (4 == viewType) {
            final View view = inflater.inflate(R.layout.layout_conn_user, parent, false);
            return createContactHolder(view, this.listener);
        } else {
            final View view = inflater.inflate(R.layout.layout_conn_user, parent, false);
            return createUserHolder(view, this.listener);
        }
    }

    /**
     * Runs setData on the current lists so hasNoSharing is recomputed, for example after a friend
     * object's sharing status changed in place.
     */
    public void refresh() {
        setData(friends, contacts);
        notifyDataSetChanged();
    }

    /**
     * Copies both lists, so later changes by the caller are not seen, and null means empty. Each
     * friend must be com.pelvivio.runner.pojo.MobileUser, since the loop casts it. hasNoSharing
     * turns on the follow-all button when any friend's sharing is NO.
     */
    public void setData(List friends, List contacts) {
        // Reset first, so a true from an earlier call does not survive a list with no NO entries.
        hasNoSharing = false;

        if (friends == null) {
            this.friends = new ArrayList();
        } else {
            this.friends = new ArrayList(friends);
        }

        if (contacts == null) {
            this.contacts = new ArrayList();
        } else {
            this.contacts = new ArrayList(contacts);
        }

        // Stops at the first friend whose sharing is NO; null or other statuses leave the flag
        // false.
        for (com.pelvivio.runner.pojo.MobileUser user : (List<com.pelvivio.runner.pojo.MobileUser>)this.friends) {
            if (com.pelvivio.runner.pojo.MobileUser.ShareStatus.NO.equals(user.getFriendSharing())) {
                hasNoSharing = true;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two header rows, which are present even when both lists are empty.
        return this.friends.size() + this.contacts.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 3: section header, 2: user row, 4: contact row
        if (position == getInviteHeaderPosition() || position == getContactHeaderPosition()) {
            return 3;
        } else if (position < getContactHeaderPosition()) {
            // Every position between the two headers is a friend row; every position after the
            // contact header is a contact row.
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // rebinding the parameter as ConnectionViewHolder.
        this.bindHolder((ConnectionViewHolder) holder, position);
    }

}
