/*
 * Robolectric test of the find-friends search: it opens the connections screen, puts
 * FindFriendsFragment in its content, submits a name through the search box's editor action and
 * waits for the back end's match. It then clears the active network and checks that the offline
 * message appears.
 */
package app.community;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.activenetwork.android.provider.SearchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Community;
import testing.Wait;

/** Find friends: a name typed in the search box finds that user on the back end. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    @Test
    public void aNameFindsTheUser() throws Exception {
        Community.signIn("runner");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent connections = new android.content.Intent(app, com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity.class)
                .putExtra("EXTRA_START_PAGE", 103);   // as ViewUserSummary's followers/following open it
        org.robolectric.android.controller.ActivityController<com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity.class, connections).setup();
        androidx.fragment.app.FragmentActivity activity = screen.get();
        FindFriendsFragment fragment = FindFriendsFragment.newInstance();   // what the connections' "+" opens
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // The fragment's SearchBox is found by walking its views, so no id is needed.
        SearchBox box = find(fragment.getView());
        EditText input = box.getEditText();
        input.performClick();
        input.setText("Casey");
        // The search is submitted as the keyboard's search key would submit it, through
        // onEditorAction.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> Community.text(fragment.getView()).contains("Casey Pace"));
        assertTrue(Community.text(fragment.getView()).contains("Casey Pace"));

        // A null active network makes the device look offline to the next search.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        input.setText("Jordan");   // offline: the search says so, not the last results
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> Community.text(fragment.getView()).contains("No network connection; could not find friends."));
        // Ends the activity's lifecycle before the test returns.
        screen.pause().stop().destroy();
    }

    /**
     * Depth-first search in child order that returns the first SearchBox, or null; ConnectionsTest
     * uses it too.
     */
    static SearchBox find(View v) {
        if (v instanceof SearchBox) return (SearchBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchBox f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
