/*
 * Shows a queue of badges one at a time, each in BadgeCongratulationActivity launched with request
 * code 1011, and finishes once the queue is empty. Each result for that code removes and shows the
 * next badge. The remaining queue is saved in the instance state.
 */
package com.pelvivio.aps.runner.ui.view.community;

import android.content.Intent;
import android.os.Bundle;

import com.pelvivio.aps.runner.ui.view.badge.BadgeCongratulationActivity;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;

import java.util.ArrayList;
import java.util.List;

public class CommunityPopupBaseActivity extends RunnerCompatBaseActivity {

  /**
   * The head of the list is the next badge to show. Shown badges are removed, so the list shrinks
   * to empty.
   */
  List badges = null;

  public void showBadge(Badge badge) {
    BadgeCongratulationActivity.launch(1011, this, badge);
  }

  private void showNextBadge() {

    if (badges != null && badges.size() > 0) {
      Badge badge = (Badge) badges.get(0);
      badges.remove(0);
      showBadge(badge);
    } else {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1011) {
      showNextBadge();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_workout_popup_base);
    // On restore only the queue is reloaded. The badge screen already open will report back and
    // trigger the next badge.
    if (savedInstanceState != null) {
      badges = savedInstanceState.getParcelableArrayList("STATE_BADGE_LIST");
    } else {
      badges = getIntent().getParcelableArrayListExtra("EXTRA_BADGE_LIST");

      // A missing or empty extra makes this finish the activity at once.
      showNextBadge();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("STATE_BADGE_LIST", (ArrayList) badges);
  }
}
