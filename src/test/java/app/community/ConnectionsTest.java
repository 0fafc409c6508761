/*
 * Robolectric tests of the connections screens against the back end the signed-in account reaches.
 * Each test signs a user in, reads follower and following counts from UserRepository, drives the
 * follow lists or find friends, then waits until the counts change. The helpers bind a list's
 * adapter directly into view holders instead of relying on layout, so rows can be tapped by the
 * name they show. The last test needs no back end: a proxy listener records which
 * ConnectionListener method a follow tap calls.
 */
package app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.connections.BaseConnectionsAdapter;
import app.connections.UserListAdapter;
import app.data.UserRepository;

import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity;
import com.pelvivio.aps.runner.ui.view.community.postlist.PostListFragment;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.pojo.MobileUser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Community;
import testing.Wait;

/** Connections: a follow request approved, a follower blocked, a followee unfollowed; following by name changes both users' counts and the Friends feed; a found user with no sharing status is followed. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Test
    public void approveBlockAndUnfollowFromTheLists() throws Exception {
        Community.signIn("runner");   // Taylor asked to follow; Jordan and Morgan follow; Riley follows Jordan and the coach
        // Counts are read before the screen opens, so each step can be checked as a change of one.
        int followers = count(0, true), following = count(0, false);
        CommunityContainerActivity screen = connections();
        View dialog = screen.findViewById(R.id.dialog_options);
        RecyclerView followersList = list(screen, FollowConnectionsFragment.class), followingList = list(screen, ConnectionsListFragment.class);
        // Both lists load asynchronously, so nothing is tapped until each shows an expected row.
        Wait.until(() -> Wait.rows(followersList).contains("Taylor Trail") && Wait.rows(followingList).contains("Jordan Miles"));

        RecyclerView.ViewHolder reused = bind(followersList, null, "Morgan Stride");   // a follower's row, reused for Taylor's request
        // Binding Taylor's request into the holder that showed Morgan checks the reused row;
        // tapping it must not open the options dialog.
        bind(followersList, reused, "Taylor Trail").itemView.performClick();
        assertEquals(View.GONE, dialog.getVisibility());

        // Accepting the request adds Taylor as a follower, raising the count by one.
        click(followersList, "Taylor Trail", R.id.action_accept);
        Wait.until(() -> count(0, true) == followers + 1);

        // Id 0 taps Morgan's whole row, which opens the options dialog; blocking brings the
        // follower count back to where it started.
        click(followersList, "Morgan Stride", 0);
        assertTrue(Community.tap(dialog, "Block"));
        Wait.until(() -> count(0, true) == followers);

        // The following row's button opens the same dialog, and Unfollow lowers the following
        // count by one.
        click(followingList, "Jordan Miles", R.id.action_button);
        assertTrue(Community.tap(dialog, "Unfollow"));
        Wait.until(() -> count(0, false) == following - 1);
    }

    @Test
    public void followingByNameChangesBothCountsAndTheFriendsFeed() throws Exception {
        Community.signIn("taylor");
        // Read for the user with id 2, whose follower count the follow below must raise.
        int following = count(0, false), jordansFollowers = count(2, true);
        CommunityContainerActivity screen = connections();
        FindFriendsFragment find = FindFriendsFragment.newInstance();   // what the connections' "+" opens
        // commitNow makes the fragment's view exist before the next line reads it.
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, find).commitNow();
        EditText input = FindFriendsTest.find(find.getView()).getEditText();
        input.performClick();
        input.setText("Jordan");
        // The search is triggered as the keyboard's search key would trigger it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> Wait.rows(userList(find.getView())).contains("Jordan Miles"));
        click(userList(find.getView()), "Jordan Miles", R.id.action_button);
        // Both sides of the follow must show on the back end: one more followed for the signed-in
        // user and one more follower for user 2.
        Wait.until(() -> count(0, false) == following + 1 && count(2, true) == jordansFollowers + 1);

        PostListFragment friends = PostListFragment.newInstance(PostListContract.FeedType.FRIENDS, null);   // the Friends tab
        // A host that answers true for every type.
        friends.setHost(type -> true);
        Community.host(friends);
        // The Friends feed must come to show the expected post once the follow has gone through.
        Wait.until(() -> Community.text(Community.list(friends.getView())).contains("Earned my first 5K badge"));
    }

    @Test
    public void followOnAFoundUserWithNoSharingStatusFollows() {
        List<String> calls = new ArrayList<>();
        // The proxy answers every listener call by recording the method's name, so the test sees
        // exactly what the tap triggered.
        UserListAdapter adapter = new UserListAdapter((BaseConnectionsAdapter.ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BaseConnectionsAdapter.ConnectionListener.class}, (proxy, method, args) -> calls.add(method.getName())), null);
        // A null sharing status is the case under test: the row must still offer Follow.
        MobileUser sam = new MobileUser().setFriendSharing(null);
        sam.setUserId(7L);
        sam.setDisplayName("Sam Pace");
        adapter.setUsers(Collections.singletonList(sam));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);

        click(list, "Sam Pace", R.id.action_button);   // the button shows Follow
        // Exactly one call, onFollowUser, and nothing else.
        assertEquals(Collections.singletonList("onFollowUser"), calls);
    }

    /** The connections screen, as the followers/following counts of the user's summary open it. */
    private static CommunityContainerActivity connections() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityContainerActivity.class).putExtra("EXTRA_START_PAGE", 103);
        return Robolectric.buildActivity(CommunityContainerActivity.class, intent).setup().get();
    }

    private static RecyclerView list(CommunityContainerActivity screen, Class<? extends Fragment> type) {
        // Searches the child fragments of each top-level fragment and returns the first match's
        // list_view.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (type.isInstance(c)) return c.getView().findViewById(R.id.list_view);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView userList(View v) {
        // Depth-first through the view tree; returns the first RecyclerView whose adapter is a
        // UserListAdapter, or null if there is none.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof app.connections.UserListAdapter) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = userList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** Taps a view of the row that shows the name (the row itself for 0), as bound by the list's adapter. */
    private static void click(RecyclerView list, String name, int id) {
        RecyclerView.ViewHolder holder = bind(list, null, name);
        // performClick returns true only when a click listener ran, so the assertion fails if the
        // row or button does nothing.
        assertTrue((id == 0 ? holder.itemView : holder.itemView.findViewById(id)).performClick());
    }

    /** Binds the list's rows into the holder (a new one for null), as the list reuses it, until one shows the name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder bind(RecyclerView list, RecyclerView.ViewHolder holder, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A reused holder is only bound to positions of its own view type, as RecyclerView
            // would do.
            if (holder != null && adapter.getItemViewType(i) != holder.getItemViewType()) continue;
            // Without a holder, a new one is created for each position tried.
            RecyclerView.ViewHolder row = holder != null ? holder : adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // The first position whose bound texts include the name wins.
            if (Wait.texts(row.itemView).contains(name)) return row;
        }
        throw new AssertionError("no row shows " + name);
    }

    /** The user's (0: my) followers or following count, from the back end's summary. */
    private static int count(long userId, boolean followers) {
        // blockingFirst waits for the repository's first result, so the count comes straight from
        // the back end.
        com.pelvivio.runner.pojo.UserSummary s = new UserRepository().getUserSummary(userId).blockingFirst().getUserSummary();
        return followers ? s.getTotalFollowers() : s.getTotalFollowing();
    }
}
