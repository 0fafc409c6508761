/*
 * Defers a data reload after logout. A logged-out LoginStatusChangedEvent only sets a flag; the
 * next onResume calls reloadData once and then clears the flag.
 */
package com.pelvivio.aps.runner.ui.view.community;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;

import app.events.LoginStatusChangedEvent;

public abstract class CommunityBaseActivity extends RunnerCompatBaseActivity {

  private volatile boolean needsReload = false;

  protected abstract void reloadData();

  public void onEvent(LoginStatusChangedEvent event) {
    if (!event.isLoggedIn()) {
      needsReload = true;
      return;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (needsReload) {
      reloadData();
    }
    needsReload = false;
  }

}
