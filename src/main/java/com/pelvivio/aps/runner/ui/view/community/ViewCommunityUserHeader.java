/*
 * Community header that shows either a user summary when logged in or a sign-in area when logged
 * out, and reports a height for each mode. Taps on the sign-in view and login requests from the
 * embedded ViewUserSummary both reach one LoginDelegate. setLoggedIn swaps the layouts only when
 * the state actually changes.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;
import com.pelvivio.aps.tenk.R;

import java.lang.ref.WeakReference;

public class ViewCommunityUserHeader extends RelativeLayout {

  private Context context;

  /**
   * Pixel heights from dimension resources. getLayoutHeight returns expandedHeight while logged in
   * and notSignedInHeight otherwise.
   */
  private int expandedHeight;
  private int notSignedInHeight;

  private ViewUserSummary userSummary;
  private View userHeaderLayout;
  private View signInView;

  /**
   * A weak reference, so the header doesn't keep the delegate alive. If the delegate is unset or
   * has been collected, login requests do nothing.
   */
  private WeakReference<LoginDelegate> loginDelegateRef;

  /**
   * Starts as true, so a new header shows the summary until setLoggedIn(false) is called.
   */
  private boolean loggedIn = true;

  public ViewCommunityUserHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ViewCommunityUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.context = context;

    this.expandedHeight = this.getResources().getDimensionPixelSize(R.dimen.community_header_height);
    this.notSignedInHeight = this.getResources().getDimensionPixelSize(R.dimen.community_header_not_sign_height);

    inflate(this.context, R.layout.view_feed_home_user_header, this);
    userSummary = (ViewUserSummary) findViewById(R.id.layout_user_summary);
    userHeaderLayout = findViewById(R.id.layout_user_header);
    signInView = findViewById(R.id.text_view_sign_in);
    signInView.setOnClickListener(this::onSignInClick);

    // Applies the starting logged-in layout right after inflation.
    updateVisibility();
  }

  private void onSignInClick(View v) {
    notifyLoginDelegate();
  }

  private void notifyLoginDelegate() {
    if ((this.loginDelegateRef != null) && (this.loginDelegateRef.get() != null)) {
      this.loginDelegateRef.get()
              .onLoginRequested();
    }
  }

  /**
   * Exactly one of the two layouts is visible at any time.
   */
  private void updateVisibility() {
    if (loggedIn) {
      userSummary.setVisibility(VISIBLE);
      userHeaderLayout.setVisibility(GONE);
    } else {
      userSummary.setVisibility(GONE);
      userHeaderLayout.setVisibility(VISIBLE);
    }
  }

  public void bindSummary(UserSummaryWithBadges summary, ViewUserSummary.UserActionListener listener) {
    userSummary.bind(summary, listener);
  }

  public int getLayoutHeight() {
    if (loggedIn) {
      return this.expandedHeight;
    }
    return this.notSignedInHeight;
  }

  public void setLoggedIn(boolean isLoggedIn) {
    if (loggedIn != isLoggedIn) {
      loggedIn = isLoggedIn;
      updateVisibility();
    }
  }

  public void setLoginDelegate(LoginDelegate loginDelegate) {
    loginDelegateRef = new WeakReference<>(loginDelegate);
    // The summary's session-required callback goes to the same delegate as the sign-in tap.
    userSummary.setLoginDelegate(() -> ViewCommunityUserHeader.this.notifyLoginDelegate());
  }

  public interface LoginDelegate {
    void onLoginRequested();
  }

}
