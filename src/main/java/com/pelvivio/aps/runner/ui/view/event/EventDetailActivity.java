/*
 * Shows one event passed in through the launch Intent, fetches its full details, and lets the user
 * share it by email or Facebook, mark it as a favorite and open registration. Three presenters
 * report back through the view interfaces this activity implements: the details presenter fills in
 * the event, the item-list presenter delivers lists that become a badge popup, and the access
 * presenter drives the favorite state. The eventLoaded flag gates sharing, favoriting and the
 * badge popup. The registrationPending flag blocks a second favorite request until the access
 * presenter answers, and an observed login change reloads the details.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.MissingFacebookAppException;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.runner.ui.widget.WidgetShare;
import com.pelvivio.aps.runner.ui.widget.event.EventDetailView;
import com.pelvivio.aps.runner.ui.widget.event.WidgetAvailable;
import com.pelvivio.aps.runner.ui.widget.event.WidgetUnavailable;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorProgressBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.consumer.passport.PassportManager;

import app.events.LoginStatusChangedEvent;
import app.events.TaggedReadStatusEvent;

import app.ui2.ShareHelper;
import app.ui2.ShareService;

import app.ui.UiUtils;

import app.ui4.FacebookShare;

import app.utils.TrainerColors;

import app.dialog.RemindCommunityDialog;

import app.tasks.TaskManager;

import app.presenter2.EventAccessPresenter;
import app.presenter2.EventActionView;
import app.presenter2.EventDetailsPresenter;
import app.presenter2.EventDetailsView;
import app.presenter2.ItemListContract;
import app.presenter2.ItemListPresenter;
import app.presenter2.ItemListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each of the three presenters is attached in onCreate and detached in onDestroy, so their view
 * callbacks land on this activity only between those two calls.
 */
public class EventDetailActivity extends RunnerCompatBaseActivity implements ShareService.ShareCallback, EventActionView, EventDetailsView, ItemListView{


    private TransparentActionBar actionBar;

    /**
     * Read from EXTRA_FROM_POST_WORKOUT; the start helpers below never put that extra, so it stays
     * false when launched through them.
     */
    private boolean fromPostWorkout;
    private Event event;
    /**
     * Cleared by loadEventDetail and set by onEventLoaded or onComplete; share, favorite and the
     * badge popup are refused while it is false.
     */
    private boolean eventLoaded = false;
    /**
     * Starts from the launch extra and is then moved by the access presenter callbacks; it picks
     * both the action-bar icon and which check toggleFavorite runs.
     */
    private boolean favorite = false;
    private ItemListContract assetPresenter;
    private EventDetailsPresenter eventPresenter;
    private EventAccessPresenter favoritePresenter;
    /**
     * True between a "checking" callback and its outcome; toggleFavorite ignores taps while it is
     * set.
     */
    private boolean registrationPending = false;
    private WidgetShare shareWidget;

    private ShareService facebookShare;

    private EventDetailView detailView;


    private TrainerColorProgressBar progressBar;
    private RelativeLayout bottomBar;
    /**
     * Items from showItems held until the event is loaded, then handed to the badge popup and set
     * to null.
     */
    private List pendingBadges;
    /**
     * Last known login state, refreshed in onResume from UserSession and compared in
     * onLoginStateChanged to detect a real change.
     */
    private boolean loggedIn;
    /**
     * Runs the delayed badge check posted by onEventLoaded; its pending messages are dropped in
     * onDestroy.
     */
    private final Handler badgeHandler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share helper so a Facebook share flow started from here
        // receives its outcome.
        facebookShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);

        TrainerColors.setHeaderBackground(this, RunnerAndroidApplication.getInstance().getTrainer(), findViewById(R.id.view_root));

        actionBar = (TransparentActionBar)findViewById(R.id.actionBar);

        assetPresenter = ItemListPresenter.create();
        assetPresenter.attachView(this);

        eventPresenter = new EventDetailsPresenter();
        eventPresenter.attachView(this);

        favoritePresenter = new EventAccessPresenter();
        favoritePresenter.attachView(this);

        progressBar = (TrainerColorProgressBar)findViewById(R.id.progress_bar);
        detailView = (EventDetailView) findViewById(R.id.event_detail_view);
        detailView.setParentActivity(this);
        bottomBar = (RelativeLayout) findViewById(R.id.view_event_bottom);

        // Must run before setupActionBar, whose updateFavoriteIcon reads the favorite flag from
        // the extras, and before the loads below, which read event.getAssetId().
        readIntentExtras();
        setupActionBar();
        setupViews();

        shareWidget = (WidgetShare) findViewById(R.id.viewShare);
        // The first listener handles a failed widget share by falling back to Facebook; the second
        // sends the email share.
        shareWidget.hide(false);
        shareWidget.setListeners(this::onShareFailed, this::showShareDialog);

        facebookShare = new ShareHelper(this);
        facebookShare.init(this);

        // The secondary list is requested at once from the intent's event, while the details load
        // in parallel.
        assetPresenter.loadSecondaryList(event.getAssetId());
        loadEventDetail();

        final LoginStatusViewModel statusModel = new ViewModelProvider(this).get(LoginStatusViewModel.class);
        // Each emitted status goes through onLoginStateChanged, which reloads only when it differs
        // from the stored loggedIn value.
        statusModel.getStatusResults().observe(this, status -> onLoginStateChanged((Boolean) status));
    }

    @Override
    public void onDestroy() {
        // Removes the pending showPendingBadges callback so it cannot launch a popup after the
        // activity is gone.
        badgeHandler.removeCallbacksAndMessages(null);
        // Drops the view's back reference to this activity before the view field is cleared.
        detailView.setParentActivity(null);
        detailView = null;
        assetPresenter.detachView();
        eventPresenter.detachView();
        favoritePresenter.detachView();
        super.onDestroy();
    }

    private void showShareDialog() {
        shareWidget.sendEmail(getShareTitle(), getShareBody());
    }

    private void showSignInRequiredDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel passes a null listener, so it only dismisses; Sign in opens the passport login
        // dialog over view_root.
        builder.setTitle(R.string.favorite_event_sign_required_title)
                .setMessage(R.string.favorite_event_sign_required_message)
                .setPositiveButton(R.string.sign_in_sign_in, this::onSignInClick)
                .setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    private void showLoginDialog() {
        LoginPassportDialog.show(getSupportFragmentManager(), R.id.view_root);
    }

    private void onSignInClick(DialogInterface dialog, int which) {
        showLoginDialog();
    }

    private void setupActionBar() {
        actionBar.setDefaultStyle();
        actionBar.setCenterText(R.string.event);
        actionBar.setSecondaryButton(R.drawable.ic_share, this::onShareClick);
        // Placeholder icon; updateFavoriteIcon replaces it right away with the icon matching the
        // favorite flag.
        actionBar.setPrimaryButton(R.drawable.ic_not_favorite, this::onFavoriteClick);
        updateFavoriteIcon();
    }

    private void onShareClick(View v) {
        shareEvent();
    }

    private void onFavoriteClick(View v) {
        toggleFavorite();
    }

    private void setupViews() {
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Expects the extras to hold the event as put there by startWithFavorite; the favorite
        // default is the field's current false.
        event = (Event) bundle.getSerializable(EXTRA_EVENT);
        fromPostWorkout = bundle.getBoolean(EXTRA_FROM_POST_WORKOUT, false);
        favorite = bundle.getBoolean(EXTRA_FAVORITE, favorite);
    }

    private void loadEventDetail() {
        // Clears the loaded flag so share and favorite are refused until the details presenter
        // answers, and shows the progress bar meanwhile.
        eventLoaded = false;
        setBusy(true);
        eventPresenter.loadEventDetails(event);
    }

    @Override
    public void showEvent(Event event) {
        // A null result keeps the event from the intent, and onEventLoaded still runs with it.
        if (event != null) {
            this.event = event;
        }
        onEventLoaded();
    }

    @Override
    public void onComplete() {
        // Marks the event as loaded and asks for the primary item list for the same asset.
        eventLoaded = true;
        assetPresenter.loadPrimaryList(event.getAssetId());
    }

    @Override
    public void showError(Throwable throwable) {
        // No network gives the offline toast; any other failure gives the server-not-responding
        // toast.
        if (throwable instanceof RunnerNetworkUnavailableException) {
            showOffline();
        } else {
            showServerErrorToast();
        }
    }

    @Override
    public void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void registerEvent(){
        // The registration click only requests the tertiary item list; the registration URL itself
        // is held by the bottom widget.
        assetPresenter.loadTertiaryList(event.getAssetId());
    }

    private void onRegisterClick() {
        registerEvent();
    }

    private void shareEvent() {
        // Before the details arrive, a toast is shown instead of the share widget.
        if (!eventLoaded) {
            Toast.makeText(this, getString(R.string.event_details_error_not_load_finish_content), Toast.LENGTH_SHORT).show();
            return;
        }

        shareWidget.show();
    }

    private void onShareFailed() {
        shareWidget.hide(false);
        shareToFacebook();
    }

    private void shareToFacebook() {
        final String title = getString(R.string.facebook_post_name_event);
        if (event.getEventDate() != null) {
            FacebookShare.DATE_FORMAT.format(event.getEventDate());
        }

        // Fills the share_facebook_event_message resource with the event name, city and state.
        final String message = getString(R.string.share_facebook_event_message,
                event.getEventName(),
                "",
                event.getEventCity(),
                event.getEventState());

        // May be null when the event has no usable image, and it is passed on as is.
        String shareImageUrl = getShareImageUrl();
        String shareUrl = getEventUrl();
        facebookShare.shareLink(shareUrl, shareImageUrl, message, title);
    }

    private String getEventUrl() {
        String url = event.getEventURL();
        // Blank values count as missing: a URL of "   " trims to length 0 and takes the backup URL
        // formatted with the asset id.
        if (url == null || url.trim().length() == 0) {
            url = getResources().getString(R.string.share_facebook_backup_server_url, event.getAssetId());
        }
        return url;
    }


    protected String getShareTitle() {
        return getString(R.string.email_title_event, event.getEventName());
    }

    protected String getShareBody() {
        // Returns null without an event; otherwise the body is HTML joined with <br /> tags.
        if (event == null) {
            return null;
        }


        String url = getEventUrl();
        StringBuilder body = new StringBuilder();
        body.append(getString(R.string.email_share_event));

        if (url != null) {
            body.append("<br /><br />" + event.getEventName() + " (");
            body.append(url);
            // Searches the whole body built so far, so a link that already contains ?cmp= gets no
            // second campaign code.
            if (0 > body.indexOf("?cmp="))
                body.append("?cmp=").append(getString(R.string.site_catalyst_campaign_code));
            body.append(")");
        }
        String appUrl = getString(R.string.email_mobile_app);

        body.append("<br /><br />").append(appUrl);
        String finalBody = body.toString();
        return finalBody;
    }

    @Override
    public void showError(final Event event) {
        registrationPending = false;
        favorite = true;
        updateFavoriteIcon();
        showServerNotRespondingToast();
    }

    @Override
    public void setFavorite(boolean favoriteStatus) {
        favorite = favoriteStatus;
        updateFavoriteIcon();
    }

    @Override
    public void showOffline() {
        // Clears the pending block as well, so an offline failure does not leave the favorite
        // button locked.
        registrationPending = false;
        UiUtils.showToast(this, getString(R.string.empty_message_no_internet), 2000);
    }

    @Override
    public void showPurchaseDenied(final Event event) {
        registrationPending = false;
        // A denied purchase resets the icon to not-favorite, undoing the optimistic state set by
        // showPurchaseChecking.
        favorite = false;
        updateFavoriteIcon();
        showServerNotRespondingToast();
    }

    @Override
    public void showPurchaseChecking(final Event event) {
        // Fills the icon before the answer arrives and locks further taps until a result callback
        // clears the flag.
        registrationPending = true;
        favorite = true;
        updateFavoriteIcon();
    }

    @Override
    public void showPurchaseGranted(final Event event) {
        // The favorite flag is left as showPurchaseChecking set it; only the toast and the
        // read-status event with true are added.
        registrationPending = false;

        showFavoriteAddedToast();
        TaggedReadStatusEvent.post(this.event.getAssetId(), true);
    }

    @Override
    public void showAccessChecking(final Event event) {
        // Clears the icon before the answer arrives and locks further taps until a result callback
        // clears the flag.
        registrationPending = true;
        favorite = false;
        updateFavoriteIcon();
    }

    @Override
    public void showAccessGranted(final Event event) {
        registrationPending = false;
        TaggedReadStatusEvent.post(this.event.getAssetId(), false);
    }

    @Override
    public void showItems(final List items) {
        Objects.toString(items);

        // If details are still loading, the list waits here and onEventLoaded shows it after its
        // delay.
        pendingBadges = items;
        if (eventLoaded) {
            showBadgePopup();
        }
    }

    private void showPendingBadges() {
        // Re-enters showItems with the stored list; eventLoaded is true by then, so the popup can
        // open.
        showItems(pendingBadges);
    }

    private void showBadgePopup() {
        if (pendingBadges != null && !pendingBadges.isEmpty()) {
            // Passes a copy, then clears the field: if showItems already opened the popup, the
            // delayed re-run finds null and opens nothing.
            EventBadgePopupActivity.launch(this, new ArrayList<>(pendingBadges));
            pendingBadges = null;
        }
    }

    @Override
    public void onError(Exception error) {
        // The Facebook app is not installed
        if (error instanceof MissingFacebookAppException) {
            // This exception's own message is shown; every other error uses the generic Facebook
            // error string.
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getString(R.string.facebook_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void showFavoriteAddedToast() {
        UiUtils.showToast(this, getString(R.string.favorite_event_added), R.drawable.ic_favorite, 500);
    }

    private void showServerErrorToast() {
        UiUtils.showToast(this, getString(R.string.empty_server_no_responding), 2000);
    }

    private void showServerNotRespondingToast() {
        UiUtils.showToast(this, getString(R.string.empty_server_no_responding), 2000);
    }



    private void onEventLoaded() {
        // Fills the detail view and bottom bar, then schedules the badge check 1400 ms later.
        detailView.setEvent(event);
        updateRegistrationWidget(event);
        eventLoaded = true;
        badgeHandler.postDelayed(this::showPendingBadges, 1400);
    }

    private void toggleFavorite() {
        // Checks run in order: details not loaded (ignore), not logged in (sign-in dialog),
        // request pending (ignore).
        if (eventLoaded == false) {
            return;
        }

        if (!isLoggedIn()) {
            showSignInRequiredDialog();
            return;
        }

        if (registrationPending) {
            return;
        }

        // A favorited event goes through checkEventAccess, whose checking callback here clears the
        // icon; an unfavorited one goes through checkEventPurchase, whose checking callback fills
        // it.
        if (favorite) {
            favoritePresenter.checkEventAccess(event);
        } else {
            favoritePresenter.checkEventPurchase(event);
        }
    }

    private void updateFavoriteIcon() {
        final int resource = favorite ? R.drawable.ic_favorite : R.drawable.ic_not_favorite;
        // Each call replaces the primary button, and its click again leads to toggleFavorite.
        actionBar.setPrimaryButton(resource, this::onFavoriteIconClick);
    }

    private void onFavoriteIconClick(View v) {
        toggleFavorite();
    }

    private boolean isLoggedIn() {
        // Login here means a current passport token exists, which is a different source from the
        // UserSession check in onResume.
        return PassportManager.getCurrentToken() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        loggedIn = UserSession.isLoggedIn();
    }

    private void onLoginStateChanged(Boolean logged) {
        // Only a change triggers a reload, for example a false-to-true switch after signing in
        // from the dialog; the change is also broadcast with LoginStatusChangedEvent.
        if (logged != loggedIn) {
            loggedIn = logged;
            LoginStatusChangedEvent.post(logged);
            loadEventDetail();
        }
    }

    private void updateRegistrationWidget(Event event) {
        final String registrationUrl = event.getEventRegistrationURL();

        // Registration is offered only when status is REG_OPEN and the URL is non-empty and valid
        // by URLUtil; an open event with an empty URL gets the unavailable widget.
        if ((Event.EventRegStatus.REG_OPEN == event.getEventRegStatus())
                && !TextUtils.isEmpty(registrationUrl)
                && URLUtil.isValidUrl(registrationUrl)) {
            WidgetAvailable.create(this, bottomBar, registrationUrl)
                    .setRegisterClickCallback(this::onRegisterClick);
        } else {
            WidgetUnavailable.create(this, bottomBar);
        }
    }

    protected String getShareImageUrl() {
        String shareImageUrl = null;

        // Keeps the image URL only when it is non-empty and does not end with "hotrace.gif"; such
        // an image gives null, and the share goes out without an image.
        if (event != null && event.getEventImageURL() != null && event.getEventImageURL().length() != 0 &&
                !event.getEventImageURL().endsWith("hotrace.gif")) {
            shareImageUrl = event.getEventImageURL();
        }

        return shareImageUrl;
    }

    @Override
    public void finish() {
        super.finish();
        // After the normal finish, a post-workout launch opens MainActivity with the community
        // redirect extra.
        if (fromPostWorkout){
            // The reminder flag is set and the task completed only when shouldRemindCommunity is
            // still false.
            if (!RemindCommunityDialog.shouldRemindCommunity(this)) {
                RemindCommunityDialog.setRemindCommunity(this, true);
                TaskManager.completeTask(MainActivity.class.getName(), "RemindCommunityDialog");
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(EXTRA_REDIRECT_TO_COMMUNITY, true);
            startActivity(intent);
        }
    }


    private static final String EXTRA_EVENT = "event";

    private static final String EXTRA_FROM_POST_WORKOUT = "EXTRA_FROM_POST_WORKOUT";

    private static final String EXTRA_FAVORITE = "isFavorite";

    private static final String EXTRA_REDIRECT_TO_COMMUNITY = "EXTRA_REDIRECT_TO_COMMUNITY";

    public static void start(Activity activity, Event event) {
        // Plain launch, with the event marked as not favorite.
        startWithFavorite(activity, event, false);
    }

    public static void startWithFavorite(Activity activity, Event event, boolean favorite) {
        Intent intent = new Intent();
        intent.setClass(activity, EventDetailActivity.class);
        Bundle bundle = new Bundle();
        // The event travels as a Serializable and is read back in readIntentExtras.
        bundle.putSerializable(EXTRA_EVENT, event);
        bundle.putBoolean(EXTRA_FAVORITE, favorite);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }
}
