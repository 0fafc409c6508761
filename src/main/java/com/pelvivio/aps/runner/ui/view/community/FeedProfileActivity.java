/*
 * Shows one user's profile feed under the fixed header. The user id, display name and no-session
 * flag are read from the intent and passed to ProfileFeedFragment. After a logout, the reload hook
 * closes the screen instead of reloading it.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.tenk.R;

public class FeedProfileActivity extends AbsFixedHeaderActivity {

  @Override
  protected void reloadData() {
    closeActivity();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super builds the fixed-header layout, including android.R.id.content, before the fragment is added
    // to it.
    super.onCreate(savedInstanceState);

    String fragmentTag = "fragment_feed_profile";
    // A missing id arrives as 0.
    long userId = getIntent().getLongExtra("EXTRA_USER_ID", 0);
    String nickName = getIntent().getStringExtra("EXTRA_USER_DISPLAY_NAME");
    boolean globalNoSession = getIntent().getBooleanExtra("EXTRA_GLOBAL_NO_SESSION", false);
    ProfileFeedFragment fragment = ProfileFeedFragment.newInstance(userId, nickName, globalNoSession);

    // Checked by tag because after recreation the manager already holds the restored fragment; in
    // that case the fragment built above is simply discarded.
    if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, fragment, fragmentTag);
      transaction.commit();
    }
  }
}
