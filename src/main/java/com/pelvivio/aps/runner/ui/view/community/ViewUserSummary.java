/*
 * Card showing a community user's avatar, name, counts of posts, followers and following, badge
 * count, and a follow-state button. bind copies a UserSummaryWithBadges into fields and a new
 * MobileUser. updateViews then fills the views and wires the taps, depending on whether the shown
 * user is the signed-in one and on their friend-sharing state. Every tap handler returns early
 * until the summary reports its badges as loaded. Follow actions go to a UserActionListener.
 * Opening a profile asks a SessionListener for a session when nobody is logged in.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;
import com.pelvivio.aps.runner.model.data.MobileUser;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.CommunityActionButton;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.BadgePackage;
import com.pelvivio.aps.runner.ui.view.badge.UserBadgesActivity;
import com.pelvivio.runner.pojo.UserSummary;

public class ViewUserSummary extends RelativeLayout {

  private CircleFadingNetworkImageView avatarView;
  private TextView displayNameView;
  private TextView postsCountView;
  private TextView postLabelView;
  private TextView badgesCountView;
  private TextView badgesLabelView;
  private TextView followersView;
  private TextView followingView;
  private View badgesLayout;
  private View postsLayout;
  private View followerLayout;
  private View followingLayout;
  private CommunityActionButton actionButton;

  private Context context;
  private UserActionListener actionListener;
  private SessionListener sessionListener;

  /**
   * Set only by bind. updateViews and the tap handlers dereference them, so bind must come first.
   */
  private UserSummary userSummary;
  private MobileUser user;
  private BadgePackage badgePackage;

  /**
   * Header height in pixels, reported by getLayoutHeight only while the view is visible.
   */
  private int layoutHeight = 0;

  /**
   * Copied from isBadgesLoaded in bind. It gates every tap and whether the action button shows.
   */
  private boolean showDetails = false;

  public ViewUserSummary(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ViewUserSummary(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * The following row passes true and the followers row passes false.
   */
  private void openCommunity(boolean withCommunity) {
    if (!this.showDetails) {
      return;
    }
    CommunityContainerActivity.startWithConnections(getContext(), withCommunity);
  }

  private void openProfile() {
    if (!this.showDetails) {
      return;
    }
    if ((this.context != null) && (ensureLoggedIn()))
    {
      boolean isGlobal = MobileUser.UserType.GLOBAL.equals(this.user.getUserType());

      Intent intent = new Intent(this.context, FeedProfileActivity.class);
      intent.putExtra("EXTRA_USER_ID", this.user.getUserId());
      intent.putExtra("EXTRA_USER_DISPLAY_NAME", this.user.getDisplayName());
      // True only for a GLOBAL user type while no session is logged in.
      intent.putExtra("EXTRA_GLOBAL_NO_SESSION", isGlobal && !UserSession.isLoggedIn());
      this.context.startActivity(intent);
    }
  }

  private void init(Context context) {
    this.context = context;

    inflate(context, R.layout.view_feed_user_summary, this);

    this.layoutHeight = getResources().getDimensionPixelSize(R.dimen.community_header_height);
    this.avatarView = findViewById(R.id.imageViewAvatar);
    // The avatar ring takes the highlight colour of the app's current trainer, read once at
    // inflation.
    int trainerCircleColor = getResources().getColor(RunnerAndroidApplication.getInstance()
        .getTrainer()
        .getTrainerResource()
        .getColorHighlight());
    this.avatarView.setBorderColor(trainerCircleColor);
    this.displayNameView = findViewById(R.id.textViewDisplayName);
    this.postsCountView = findViewById(R.id.textViewPosts);
    this.postLabelView = findViewById(R.id.text_view_post_label);
    this.badgesCountView = findViewById(R.id.textViewBadges);
    this.badgesLabelView = findViewById(R.id.text_view_badges_label);
    this.followersView = findViewById(R.id.textViewFollowers);
    this.followingView = findViewById(R.id.textViewFollowing);
    this.postsLayout = findViewById(R.id.layout_posts);
    this.badgesLayout= findViewById(R.id.layout_badges);
    // The badges row and action button start hidden; updateViews shows them when the bound data
    // allows.
    this.badgesLayout.setVisibility(View.GONE);
    this.followerLayout = findViewById(R.id.layout_follower);
    this.followingLayout = findViewById(R.id.layout_following);
    this.actionButton = findViewById(R.id.textViewBtn);
    this.actionButton.setVisibility(View.INVISIBLE);
  }

  private boolean isCurrentUser() {
    Long currentUserId = UserSession.getCurrentUserId();
    // False when nobody is logged in. equals compares the ids by value.
    return (currentUserId != null) && currentUserId.equals(user.getUserId());
  }

  private void onBadgesClick(View v) {
    if (!this.showDetails) {
      return;
    }
    Intent intent = new Intent(this.context, UserBadgesActivity.class);
    intent.putExtra("userId", isCurrentUser() ? 0L : this.user.getUserId());
    intent.putExtra("userName", this.user.getDisplayName());
    intent.putExtra("userBadgePackage", this.badgePackage);
    this.context.startActivity(intent);
  }

  private  void onPostsClick(View v) {
    openProfile();
  }

  private void onFollowersClick(View v) {
    openCommunity(false);
  }

  private void onFollowingClick(View v) {
    openCommunity(true);
  }

  private void onFollowingButtonClick(View v) {
    if (!this.showDetails) {
      return;
    }
    if (this.actionListener != null) {
      this.actionListener.onShareStatusTapped(this.user);
    }
  }

  /**
   * The following and requested states both report onShareStatusTapped; only the follow state
   * reports onFollowTapped.
   */
  private void onRequestButtonClick(View v) {
    if (!this.showDetails) {
      return;
    }
    if (this.actionListener != null) {
      this.actionListener.onShareStatusTapped(this.user);
    }
  }

  private void onFollowButtonClick(View v) {
    if (!this.showDetails) {
      return;
    }
    if (this.actionListener != null) {
      this.actionListener.onFollowTapped(this.user);
    }
  }

  private boolean ensureLoggedIn()
  {
    // Also returns true when there is no context. Only a present context with no session notifies
    // the listener and returns false.
    if ((this.context != null) && (!UserSession.isLoggedIn())) {
      if (this.sessionListener != null) {
        this.sessionListener.onSessionRequired();
      }
      return false;
    }
    return true;
  }

  public int getLayoutHeight() {
    // INVISIBLE and GONE both give 0.
    return getVisibility() == View.VISIBLE ? this.layoutHeight : 0;
  }

  public void bind(UserSummaryWithBadges summary, UserActionListener actionListener) {
    this.actionListener = actionListener;
    this.showDetails = summary.isBadgesLoaded();
    this.badgePackage = summary.getBadgePackage();
    this.userSummary = summary.getUserSummary();
    // A new MobileUser holding only the id, name, sharing fields and type. The profile and follow
    // callbacks receive this object.
    this.user = new MobileUser(summary.getSummaryId());
    this.user.setDisplayName(this.userSummary.getDisplayName());
    this.user.setFriendSharing(this.userSummary.getFriendSharing());
    this.user.setUserSharing(this.userSummary.getUserSharing());
    this.user.setUserType(this.userSummary.getUserType());
    updateViews();
  }

  /**
   * The current user gets the my-posts label and clickable rows. Anyone else gets a button text
   * and type from friend sharing. YES gives "following", REQUESTED gives "requested", and anything
   * else, null included, gives "follow".
   */
  protected void updateViews() {
    this.postsCountView.setText(String.valueOf(this.userSummary.getTotalPosts()));
    this.followersView.setText(String.valueOf(this.userSummary.getTotalFollowers()));
    this.followingView.setText(String.valueOf(this.userSummary.getTotalFollowing()));
    this.displayNameView.setText(this.userSummary.getDisplayName());

    // A non-empty session label replaces the summary's picture URL for the avatar.
    String pictureLabel = UserSession.getSessionLabel();

    if (TextUtils.isEmpty(pictureLabel)) {
      pictureLabel = this.userSummary.getPictureUrl();
    }
    this.avatarView.setImageUrl(pictureLabel, RunnerAndroidApplication.getInstance().getImageLoader());
    boolean isCurrent = isCurrentUser();
    if (isCurrent) {
      this.postLabelView.setText(R.string.feed_me_my_posts);
      this.postsLayout.setOnClickListener(this::onPostsClick);
      this.followerLayout.setOnClickListener(this::onFollowersClick);
      this.followingLayout.setOnClickListener(this::onFollowingClick);
    } else if (MobileUser.ShareStatus.YES.equals(this.user.getFriendSharing())) {
      this.actionButton.setText(R.string.share_status_following);
      this.actionButton.setType(CommunityActionButton.Type.FOLLOWING);
      this.actionButton.setOnClickListener(this::onFollowingButtonClick);
    } else if (MobileUser.ShareStatus.REQUESTED.equals(this.user.getFriendSharing())) {
      this.actionButton.setText(R.string.share_status_requested);
      this.actionButton.setType(CommunityActionButton.Type.REQUEST);
      this.actionButton.setOnClickListener(this::onRequestButtonClick);
    } else {
      this.actionButton.setText(R.string.share_status_follow);
      this.actionButton.setType(CommunityActionButton.Type.FOLLOW);
      this.actionButton.setOnClickListener(this::onFollowButtonClick);
    }
    // The badges row shows the earned count and opens the badge gallery (userId 0 = me).
    if (this.badgePackage != null) {
      this.badgesCountView.setText(String.valueOf(this.badgePackage.getEarnedCount()));
      this.badgesLayout.setVisibility(View.VISIBLE);
      this.badgesLayout.setOnClickListener(this::onBadgesClick);
    }
    // Hidden for the current user and until details load; otherwise shown in the state chosen
    // above.
    if ((!this.showDetails) || (isCurrent)) {
      this.actionButton.setVisibility(View.GONE);
    } else {
      this.actionButton.setVisibility(View.VISIBLE);
    }
  }

  public void setLoginDelegate(SessionListener listener) {
    this.sessionListener = listener;
  }

  public interface UserActionListener {
    void onShareStatusTapped(MobileUser paramMobileUser);

    void onFollowTapped(MobileUser paramMobileUser);
  }

  public interface SessionListener {
    void onSessionRequired();
  }

}
