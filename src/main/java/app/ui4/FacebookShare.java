/*
 * Wraps Facebook login and the Facebook share dialog for one Fragment or Activity. Both flows send
 * their results through the one CallbackManager that either constructor creates, so the host must
 * forward its onActivityResult here before any callback can fire. A login callback must be
 * registered before login, logIn or loginWithPermissions, and a share callback before shareLink or
 * sharePhoto; otherwise those calls throw NullPointerException. Login skips the Facebook screen
 * and reports success at once when the current unexpired token already covers the requested
 * permissions.
 */
package app.ui4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.exception.MissingFacebookAppException;
import com.pelvivio.aps.tenk.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FacebookShare {

    /**
     * Produces strings such as a three-letter month, two-digit day and four-digit year, always in
     * US English regardless of the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT
            = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private static final String TAG = FacebookShare.class.getSimpleName();
    /**
     * Read permissions used whenever loginWithPermissions receives null, which includes every call
     * through login().
     */
    private static final List DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "email");
    /**
     * Shared by the login and share callbacks; it only dispatches results that onActivityResult
     * passes to it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private FacebookCallback loginCallback;
    private FacebookCallback shareCallback;
    /**
     * For the Fragment constructor this holds the fragment's activity as it was at construction
     * time; registerShareCallback and sharePhoto both rely on it.
     */
    private Context context;
    private Fragment fragment;

    public FacebookShare(Fragment fragment) {
        this.fragment = fragment;
        // The activity is read once here, so the fragment should already be attached when this
        // object is built.
        this.context = fragment.getActivity();
        initCallbackManager();
    }

    public FacebookShare(Context context) {
        this.context = context;
        initCallbackManager();
    }

    private void initCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns whether every element of list appears in c, testing each against a HashSet copy of
     * c. An empty or null c matches only an empty or null list. Example: list [public_profile,
     * email] against c [public_profile] returns false when it reaches email.
     */
    public static boolean containsAll(Collection list, Collection c) {
        if (c == null || c.size() == 0) {
            if (list == null || list.size() == 0)
                return true;
            else
                return false;
        }
        final HashSet set = new HashSet(c);
        Iterator i = list.iterator();
        while (i.hasNext())
            if (!set.contains(i.next()))
                return false;
        return true;
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Registers on the shared LoginManager instance against this object's CallbackManager, so
     * later login results reach loginCallback.
     */
    public void registerLoginCallback(FacebookCallback loginCallback) {
        this.loginCallback = loginCallback;
        LoginManager.getInstance().registerCallback(callbackManager, this.loginCallback);
    }

    /**
     * The ShareDialog is created here, so the context must be an Activity for the cast to succeed,
     * and share calls before this have no dialog.
     */
    public void registerShareCallback(FacebookCallback shareCallback) {
        this.shareCallback = shareCallback;
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    public void login() {
        loginWithPermissions(null);
    }

    /**
     * Requires registerLoginCallback first; a null list falls back to DEFAULT_PERMISSIONS.
     */
    public void loginWithPermissions(List permissions) {
        if (loginCallback == null)
            throw new NullPointerException("login haven't been initialized");

        if (permissions == null)
            permissions = DEFAULT_PERMISSIONS;

        // An unexpired current token short-circuits the flow when it already holds the request:
        // the callback gets a LoginResult built from that token's granted and declined
        // permissions, and no Facebook UI opens.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            // The requested list is checked against the granted set, so a token holding extra
            // permissions still passes.
            if (containsAll(permissions, AccessToken.getCurrentAccessToken().getPermissions())) {
                // User has logged in to facebook and has all requested permissions.
                loginCallback.onSuccess(new LoginResult(
                        AccessToken.getCurrentAccessToken(),
                        AccessToken.getCurrentAccessToken().getPermissions(),
                        AccessToken.getCurrentAccessToken().getDeclinedPermissions()));
                return;
            }
        }
        // Otherwise a read-permission login starts from the fragment when one was given, else from
        // the context if it is an Activity; the result arrives later through onActivityResult.
        if (fragment != null)
            LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
        else if (context instanceof Activity)
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
        else
            throw new NullPointerException("Fragment or Activity haven't set.");
    }

    /**
     * Must be called from the host's onActivityResult so the CallbackManager can hand login and
     * share results to the registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same as loginWithPermissions, including the null-to-default rule.
     */
    public void logIn(List permissions) {
        loginWithPermissions(permissions);
    }

    /**
     * Shares url with description as the quote. When the dialog cannot show link content, the
     * share callback's onError receives a FacebookException instead of this method throwing.
     */
    public void shareLink(String caption, String description,
                          String name, String url) {
        if (shareCallback == null)
            throw new NullPointerException("Share haven't been initialized");
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(description)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        } else
            shareCallback.onError(new FacebookException("Do not support link share!"));
    }

    public void sharePhoto(Bitmap picture) {
        if (shareCallback == null)
            throw new NullPointerException("Share haven't been initialized");

        // If photo sharing is unavailable, the share callback gets a MissingFacebookAppException
        // carrying a localized message.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(picture)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(photoContent);
        } else
            shareCallback.onError(new MissingFacebookAppException(context.getString(R.string.facebook_missing_native_app)));

    }

}
