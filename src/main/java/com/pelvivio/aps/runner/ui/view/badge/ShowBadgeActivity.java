/*
 * Shows the details of one badge for its owner: name, message, how many people earned it this
 * year, and either the earn date or a not-earned state. The owner's user id comes from the intent,
 * and the current user's id comes from the session. Comparing the current user's id with the
 * badge's user id decides whether the owner's message is replaced and whether the share control
 * appears. Sharing to Facebook or the community personalises the message, captures layout_root
 * into a bitmap, hands it off and restores the screen. A community share made while logged out
 * waits in pendingShareAction until LoginStatusViewModel reports a login.
 */
package com.pelvivio.aps.runner.ui.view.badge;

import android.content.Context;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShowBadgeActivity extends RunnerCompatBaseActivity implements ShareService.ShareCallback {
    private Badge badge = null;
    private ImageView badgeImageView;
    private TextView messageView;
    private View shareView;
    private View closeView;
    private ShareItems shareItems;
    /**
     * Set to 0 when nothing is waiting and 2 when a community share waits for login. These are the
     * only values assigned in this class.
     */
    private int pendingShareAction = 0;
    private ShareService shareHelper;
    private TextView nameView;
    private TextView earnDateView;
    private TextView otherEarnsView;
    /**
     * Read from the EXTRA_BADGE_USER extra and passed to getUserBadgeMessage when the badge is not
     * the current user's.
     */
    private String ownerUserId;
    /**
     * The session's numeric id as a string, so it can be compared with the badge's user id. It
     * stays null when the session has no id.
     */
    private String currentUserId;

    /**
     * Uses a plain startActivity, so unlike a result-based launch no result reaches the caller.
     */
    public static void launch(Context context, Badge badge, String ownerUserId) {
        Intent intent = new Intent(context, ShowBadgeActivity.class);
        intent.putExtra("EXTRA_BADGE", (Parcelable) badge);
        intent.putExtra("EXTRA_BADGE_USER", ownerUserId);
        context.startActivity(intent);
    }

    private void bindBadgeDetails() {
        // True only when the badge has a user id equal to the current user's id. A null on either
        // side gives false.
        boolean isMyBadge = badge.getUserId() != null && badge.getUserId().equals(currentUserId);
        nameView.setText(badge.getName());
        // A badge counts as earned when its total count is above zero.
        boolean earned = badge.getCount() > 0;
        String message = badge.getMessage();
        if (!isMyBadge) {
            message = badge.getUserBadgeMessage(this.ownerUserId);
        }
        messageView.setText(message);
        int earnedCount = badge.getAnnualCount();

        // A badge earned at least once but with an annual count of 0 is shown as earned by 1
        // person. For example, count 3 and annualCount 0 displays 1.
        if (earnedCount == 0 && badge.getCount() > 0) {
            earnedCount = 1;
        }
        // Locale.US fixes the number formatting whatever the device locale.
        otherEarnsView.setText(String.format(Locale.US, getString(R.string.badge_people_earned_this_year), earnedCount));

        // Share is offered only for an earned badge that belongs to the current user.
        shareView.setVisibility(earned && isMyBadge ? View.VISIBLE : View.GONE);
        if (earned) {

            // Formats the date as two-digit month, two-digit day and four-digit year in US style.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);


            if (badge.getEarnDate() != null) {
                earnDateView.setText(
                        String.format(
                                Locale.US, this.getString(R.string.badge_earned_on_date), dateFormat.format(badge.getEarnDate())
                        )
                );
            }else {
                // An earned badge without a date clears the field instead of leaving the layout's
                // default text.
                earnDateView.setText("");
            }
        } else {
            // For an unearned badge this replaces the message set above, including an
            // owner-specific one, with the badge's earn message.
            messageView.setText(badge.getEarnMessage());
            earnDateView.setText(R.string.badge_not_earned);
        }

        badgeImageView.setImageResource(BadgeResources.resolveDrawableId(this, badge.getIcon()));
    }

    /**
     * Public and View-typed so it can serve directly as the share view's click listener.
     */
    public void onShare(View view) {
        shareItems.show();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onLoginStateChanged(Boolean logged) {
        // resume a community share that was waiting for the login
        if (logged && pendingShareAction == 2) {
            pendingShareAction = 0;
            shareBadgeToCommunity();
        }
    }

    private void shareBadgeToFacebook() {
        // The message is personalised before capture and reset right after, so only the bitmap
        // carries the user's name.
        bindUserBadgeText();
        Bitmap bitmap = captureBadgeView();
        shareHelper.shareBitmap(bitmap, this);
        showShareControls();
    }

    private void shareBadgeToCommunity() {
        bindUserBadgeText();
        Bitmap bitmap = captureBadgeView();
        postBadgeToCommunity(bitmap);
        showShareControls();
    }

    private void bindUserBadgeText() {
        // define the image to share and hide everything else
        shareView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        shareItems.setVisibility(View.GONE);

        MobileUser user = UserSession.getCurrentUser();
        // With no current user the personalised message is built from an empty name.
        String userName = "";
        if (user != null) {
            userName = user.getDisplayName();
        }

        String badgeMessage = badge.getUserBadgeMessage(userName);
        messageView.setText(badgeMessage);
    }

    private void showShareControls() {
        // Resets the message to the badge's own text and shows the controls that bindUserBadgeText
        // hid.
        messageView.setText(badge.getMessage());
        shareView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        shareItems.setVisibility(View.VISIBLE);
    }

    private Bitmap captureBadgeView() {
        ViewGroup dialog = findViewById(R.id.layout_root);
        // The bitmap takes the size of layout_root's first child, and the whole root is drawn into
        // it. A 300x400 child gives a 300*400*4 = 480,000 byte ARGB_8888 bitmap.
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
        setContentView(R.layout.activity_show_badge);
        badge = getIntent().getParcelableExtra("EXTRA_BADGE");
        // With no badge the activity finishes before any field is set, so onDestroy later finds
        // shareHelper null.
        if (badge == null) {
            finish();
            return;
        }
        this.ownerUserId = getIntent().getStringExtra("EXTRA_BADGE_USER");

        nameView = findViewById(R.id.tv_badge_name);
        messageView = findViewById(R.id.tv_badge_message);
        earnDateView = findViewById(R.id.tv_badge_earn_date);
        otherEarnsView = findViewById(R.id.tv_badge_other_earns);
        badgeImageView = findViewById(R.id.iv_badge);
        shareView = findViewById(R.id.text_view_share);
        shareView.setOnClickListener((this::onShare));
        closeView = findViewById(R.id.image_view_close);
        closeView.setOnClickListener(this::onCloseClicked);
        shareHelper = new ShareHelper(this);
        shareHelper.init(this);
        shareItems = findViewById(R.id.share_items);
        shareItems.setShareListener(new ShareItems.ShareListener() {
            @Override
            public void onFacebookClick() {
                shareBadgeToFacebook();
            }

            @Override
            public void onCommunityClick() {
                // When logged in, the share runs at once. Otherwise it is parked as 2 and the
                // login dialog opens in view_root.
                if (UserSession.isLoggedIn()) {
                    pendingShareAction = 0;
                    shareBadgeToCommunity();
                } else {
                    pendingShareAction = 2;
                    LoginPassportDialog.show(getSupportFragmentManager(), R.id.view_root);
                }
            }
        });
        // The current user id is resolved before bindBadgeDetails, which depends on it to decide
        // ownership and share visibility.
        Long currentUserId = UserSession.getCurrentUserId();
        if (currentUserId != null) {
            this.currentUserId = String.valueOf(currentUserId);
        }

        bindBadgeDetails();

        ViewModelProvider vm = new ViewModelProvider(this);
        // Observing with the activity as lifecycle owner ties login updates to this activity's
        // lifetime.
        vm.get(LoginStatusViewModel.class).getStatusResults()
                .observe(this, this::onLoginStateChanged);
    }

    @Override
    public void onDestroy() {
        // A null check is needed because onCreate can return before the helper is created.
        if (shareHelper != null) {
            shareHelper.destroy();
        }
        shareHelper = null;
        super.onDestroy();
    }
}
