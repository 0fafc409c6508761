/*
 * Robolectric tests of the contact-based parts of find friends. A test contacts provider answers
 * the address-book queries, the consent dialog and READ_CONTACTS grant are answered by hand, and
 * the back end's matches are read from the contact list. canSend registers apps for the invite
 * intents, and each started intent is unwrapped from EXTRA_INTENT to check its address, text or
 * subject.
 */
package app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.ui.view.community.CommunityContainerActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Community;
import testing.Wait;

/** Find friends from the device's contacts (consent, READ_CONTACTS, the back end's find by e-mails); invites by text and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FindContactsTest {

    /** The device's address book: Casey has an account's e-mail, Pat has none on the back end, Sam has no e-mail. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c;
            // E-mail queries are told apart by path, and every other query gets the three
            // contacts; the projection, selection and sort arguments do not change the result.
            if (uri.getPath().startsWith("/data/emails")) {
                c = new MatrixCursor(new String[]{"contact_id", "data1"});
                // contact_id links each e-mail to a contact's _id; contact 3, Sam, has no e-mail
                // row.
                c.addRow(new Object[]{1, "casey@example.com"});
                c.addRow(new Object[]{2, "pat@example.net"});
            } else {
                c = new MatrixCursor(new String[]{"_id", "display_name", "sort_key"});
                c.addRow(new Object[]{1, "Casey P", "Casey P"});
                c.addRow(new Object[]{2, "Pat Friend", "Pat Friend"});
                c.addRow(new Object[]{3, "Sam NoMail", "Sam NoMail"});
            }
            return c;
        }

        /**
         * onCreate returns true so the provider can be set up; insert, delete and update return
         * null or 0 and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsWithAnAccountsEmailAreFoundAndTheOthersInvited() throws Exception {
        Community.signIn("morgan");
        // Registered under the contacts authority so the app's address-book queries reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        CommunityContainerActivity screen = findFriends();
        FindFriendsFragment find = (FindFriendsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);

        find.getView().findViewById(R.id.viewConnect).performClick();
        // The positive button accepts the consent, which leads on to the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // the consent
        // Runs the work the consent posted to the main looper before the request is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // The permission is granted on the shadow application first; the test then hands the
        // result to the fragment directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);   // the user allows
        find.onRequestPermissionsResult(254, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Wait.until(() -> screen.getSupportFragmentManager().findFragmentByTag("fragment_ContactFragment") != null);

        Fragment contacts = screen.getSupportFragmentManager().findFragmentByTag("fragment_ContactFragment");
        RecyclerView list = contacts.getView().findViewById(R.id.userListView);
        // Casey's address matches an account, so that row shows the account's name; Pat has no
        // account and is listed for an invite.
        Wait.until(() -> Wait.rows(list).contains("Casey Pace") && Wait.rows(list).contains("Pat Friend"));
        // Sam has no e-mail and is not listed, and Casey's contact name gives way to the
        // account's.
        assertTrue(!Wait.rows(list).contains("Sam NoMail") && !Wait.rows(list).contains("Casey P"));   // matched contacts show as the user

        // Registers an app for the e-mail intent the invite sends.
        canSend(new Intent(Intent.ACTION_SEND).setType("html/text"));
        Wait.clickRow(list, "Pat Friend");
        // The started activity is a chooser, and the invite itself is its EXTRA_INTENT.
        Intent invite = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite is addressed to Pat's contact e-mail.
        assertEquals("pat@example.net", invite.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void invitesByTextAndEmailStartTheirApps() throws Exception {
        Community.signIn("morgan");
        CommunityContainerActivity screen = findFriends();
        FindFriendsFragment find = (FindFriendsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // One app for the sms: view intent and one for the e-mail intent, so both invite buttons
        // have somewhere to go.
        canSend(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
        canSend(new Intent(Intent.ACTION_SEND).setType("html/text"));

        find.getView().findViewById(R.id.viewInviteByText).performClick();
        Intent text = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:", text.getDataString());
        // The text invite goes to an empty sms: address, with the invite message as sms_body.
        assertEquals(screen.getString(R.string.buddies_invite_msg), text.getStringExtra("sms_body"));

        find.getView().findViewById(R.id.viewInviteByEmail).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The e-mail invite carries the invite subject string.
        assertEquals(screen.getString(R.string.buddies_invite_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The connections screen with find friends opened from its "+". */
    private static CommunityContainerActivity findFriends() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityContainerActivity.class).putExtra("EXTRA_START_PAGE", 103);
        CommunityContainerActivity screen = Robolectric.buildActivity(CommunityContainerActivity.class, intent).setup().get();
        // commitNow attaches FindFriendsFragment at once, so tests can read its view right after.
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FindFriendsFragment.newInstance()).commitNow();
        return screen;
    }

    /** An app on the device that takes this intent (a messaging or mail app). */
    private static void canSend(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.messages";
        info.activityInfo.name = "Send";
        // From here on the package manager resolves this intent to com.example.messages/Send.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
