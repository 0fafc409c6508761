package app.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import testing.Community;
import testing.Wait;

/** Find friends by Facebook: after the Facebook sign-in (with user_friends), the back end's users who are the user's Facebook friends list. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {

    @Test
    public void theFacebookFriendsOnTheBackEndList() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Community.signIn("runner");
        Intent connections = new Intent(RuntimeEnvironment.getApplication(), CommunityContainerActivity.class).putExtra("EXTRA_START_PAGE", 103);
        FragmentActivity activity = Robolectric.buildActivity(CommunityContainerActivity.class, connections).setup().get();
        FindFriendsFragment find = FindFriendsFragment.newInstance();   // what the connections' "+" opens
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, find).commitNow();
        find.getView().findViewById(R.id.viewFacebook).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_FacebookFriendsFragment") != null);

        // Facebook's sign-in answers the login the app starts: first the default permissions, then user_friends once the user agrees
        Set<String> granted = new HashSet<>();
        facebookSignsIn(activity, granted);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        facebookSignsIn(activity, granted);

        // runner's Facebook friends on the back end, less Jordan whom runner already follows
        RecyclerView list = activity.findViewById(R.id.listViewFacebookFriendsList);
        Wait.until(() -> Wait.rows(list).contains("Taylor Trail"));
        assertTrue(Wait.rows(list).contains("Casey Pace") && !Wait.rows(list).contains("Jordan Miles") && !Wait.rows(list).contains("Morgan Stride"));
    }

    /** What Facebook's login activity returns: a token for the user's Facebook account with the permissions asked for. */
    private static void facebookSignsIn(FragmentActivity activity, Set<String> granted) {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        granted.addAll(request.getPermissions());
        AccessToken token = new AccessToken("fb-token-riley", request.getApplicationId(), "fb1001", granted, null, null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }
}
