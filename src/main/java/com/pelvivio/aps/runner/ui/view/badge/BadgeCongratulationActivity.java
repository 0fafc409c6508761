/*
 * Shows a congratulation screen for a Badge passed in the intent and lets the user share it to
 * Facebook or as a community post. Each share follows the same steps: rewrite the texts with the
 * current user's name and hide the close and share controls, render the root view into a bitmap,
 * hand the bitmap off, then restore the normal texts and controls. Community sharing needs a
 * login. When the user is logged out, a login dialog opens and pendingShareAction keeps the
 * request until LoginStatusViewModel reports a login. Facebook results return through
 * onActivityResult into ShareHelper and come back via the ShareCallback methods.
 */
package com.pelvivio.aps.runner.ui.view.badge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.badge.BadgeResources;
import app.ui2.ShareHelper;
import app.ui2.ShareService;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.exception.MissingFacebookAppException;
import com.pelvivio.aps.runner.presenter.community.PostImageContract;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.share.CommunityPostActivity;
import com.pelvivio.aps.runner.ui.widget.badge.ShareItems;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.pelvivio.runner.dataset.badge.Badge;

public class BadgeCongratulationActivity extends RunnerCompatBaseActivity implements ShareService.ShareCallback {
    private Badge badge = null;
    private View closeView;
    private ShareService shareHelper;
    private TextView messageView;
    private TextView headerView;
    private ImageView badgeImageView;
    private View shareView;
    private TextView badgeNameView;
    private TextView badgeDescriptionView;
    private ShareItems shareItems;
    /**
     * Set to 0 when nothing is waiting and 2 when a community share waits for login. These are the
     * only values assigned in this class.
     */
    private int pendingShareAction = 0;

    /**
     * The activity is started for a result under the caller's requestCode. The badge is cast to
     * Parcelable, so Badge must implement it for the cast to succeed.
     */
    public static void launch(int requestCode, Activity context, Badge badge) {
        Intent intent = new Intent(context, BadgeCongratulationActivity.class);
        intent.putExtra("EXTRA_BADGE", (Parcelable) badge);
        context.startActivityForResult(intent, requestCode);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onShareClicked(View view) {
        openShareMenu();
    }

    private void onLoginStateChanged(Boolean logged) {
        // resume a community share that was waiting for the login
        if (logged && pendingShareAction == 2) {
            pendingShareAction = 0;
            shareBadgeToCommunity();
        }
    }

    private void bindBadge(Badge badge) {
        messageView.setText(R.string.badge_you_earned_badges);

        // resolveDrawableId turns the badge's icon value into a drawable resource id in this
        // activity's context.
        badgeImageView.setImageResource(BadgeResources.resolveDrawableId(this, badge.getIcon()));

        badgeNameView.setText(badge.getName());
        badgeDescriptionView.setText(badge.getMessage());
    }

    private void openShareMenu() {
        shareItems.show();
    }

    private void shareBadgeToFacebook() {
        // The texts are personalised before the capture and restored right after, so the bitmap
        // carries the user's name while the screen returns to its normal texts.
        bindUserBadgeText();
        Bitmap bitmap = captureBadgeView();
        shareHelper.shareBitmap(bitmap, this);
        bindBadgeText();
    }

    private void shareBadgeToCommunity() {
        // Same order as the Facebook path, except the bitmap goes to the community post screen.
        bindUserBadgeText();
        Bitmap bitmap = captureBadgeView();
        postBadgeToCommunity(bitmap);
        bindBadgeText();

    }

    private void bindUserBadgeText() {
        // define the image to share and hide everything else
        shareView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        shareItems.setVisibility(View.GONE);

        MobileUser user = UserSession.getCurrentUser();
        // If there is no current user the name falls back to an empty string, which is then used
        // in the header and in the badge message.
        String userName = "";
        if (user != null) {
            userName = user.getDisplayName();
        }
        headerView.setText(userName);
        messageView.setText(R.string.badge_earned_badges);
        String badgeMessage = badge.getUserBadgeMessage(userName);
        badgeDescriptionView.setText(badgeMessage);
    }

    /**
     * Undoes every change made by bindUserBadgeText, including the header, which bindBadge never
     * sets.
     */
    private void bindBadgeText() {
        // restore the normal texts and show everything else again
        headerView.setText(R.string.badge_congratulations);
        messageView.setText(R.string.badge_you_earned_badges);
        badgeDescriptionView.setText(badge.getMessage());
        shareView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        shareItems.setVisibility(View.VISIBLE);
    }

    private Bitmap captureBadgeView() {
        ViewGroup dialog = findViewById(R.id.view_root);
        // The bitmap takes the size of the first child of view_root. The whole root is then laid
        // out from its layout params and drawn into it, so anything outside that size is clipped.
        // For example, a 600x800 child gives a 600x800 ARGB_8888 bitmap of 600*800*4 = 1,920,000
        // bytes.
        Bitmap b = Bitmap.createBitmap(
                dialog.getChildAt(0).getWidth(),
                dialog.getChildAt(0).getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas c = new Canvas(b);
        dialog.layout(0, 0, dialog.getLayoutParams().width, dialog.getLayoutParams().height);
        dialog.draw(c);
        return b;
    }

    private void postBadgeToCommunity(Bitmap bitmap) {
        // Passes the captured bitmap, the fixed badge share message, null for the fourth argument
        // and the BADGE post type.
        CommunityPostActivity.start(
                this,
                bitmap,
                getString(R.string.share_badge_message),
                null,
                PostImageContract.ImagePostType.BADGE
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share helper finish a Facebook flow that returned through an
        // activity result.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void onError(Exception t) {

        // A missing-Facebook-app error shows its own message. Any other error shows the generic
        // Facebook error string.
        if (t instanceof MissingFacebookAppException) {
            Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.facebook_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_badge);
        badge = getIntent().getParcelableExtra("EXTRA_BADGE");
        // With no badge the activity finishes and returns, so no view is bound and shareHelper
        // stays null.
        if (badge == null) {
            finish();
            return;
        }
        closeView = findViewById(R.id.image_view_close);
        closeView.setOnClickListener(this::onCloseClicked);
        shareView = findViewById(R.id.text_view_share);
        shareView.setOnClickListener(this::onShareClicked);
        messageView = findViewById(R.id.text_view_message);
        badgeImageView = findViewById(R.id.image_view_badge);
        badgeNameView = findViewById(R.id.text_view_badge_name);
        badgeDescriptionView = findViewById(R.id.text_view_badge_description);
        headerView = findViewById(R.id.text_view_header);
        shareItems = findViewById(R.id.share_items);
        shareItems.setShareListener(new ShareItems.ShareListener() {
            @Override
            public void onFacebookClick() {
                shareBadgeToFacebook();
            }

            @Override
            public void onCommunityClick() {
                // When logged in, the share runs at once and any pending flag is cleared.
                // Otherwise the request is parked as 2 and the login dialog opens.
                if (UserSession.isLoggedIn()) {
                    pendingShareAction = 0;
                    shareBadgeToCommunity();
                } else {
                    pendingShareAction = 2;
                    LoginPassportDialog.show(getSupportFragmentManager(), R.id.view_root);
                }

            }
        });
        bindBadge(badge);
        // The helper is created after the share listener is set, but it is only used once a share
        // is clicked, which is after onCreate has finished.
        shareHelper = new ShareHelper(this);
        shareHelper.init(this);
        ViewModelProvider vm = new ViewModelProvider(this);
        // Observing with the activity as lifecycle owner limits login updates to this activity's
        // lifetime.
        vm.get(LoginStatusViewModel.class).getStatusResults()
                .observe(this, this::onLoginStateChanged);
    }

    @Override
    public void onDestroy() {
        // A null check is needed because the early return in onCreate can skip creating the
        // helper.
        if (shareHelper != null) {
            shareHelper.destroy();
        }
        shareHelper = null;
        super.onDestroy();
    }
}
